/*
 * Stand-in for the scale vendor's body-composition library (com.holtek.libHTBodyfat), which is not
 * served here. It works the values out from weight, height, gender, age and the two-leg impedance
 * with published equations:
 *   BMI            weight / height in m squared
 *   body water     Kushner & Schoeller (1986), Am J Clin Nutr 44:417
 *   fat-free mass  body water / 0.732, the hydration of fat-free mass (Pace & Rathbun, 1945)
 *   body fat %     (weight - fat-free mass) / weight
 *   muscle         skeletal muscle mass, Janssen et al. (2000), J Appl Physiol 89:465
 *   bone           mineral share of fat-free mass, 6.8 %, in the reference body of Brozek et al. (1963)
 *   BMR            Mifflin-St Jeor (1990)
 *   visceral level fat mass index, fat mass / height in m squared (Schutz et al., 2002), at least 1
 * gender 1 is male, any other value female. See README, "Stand-ins".
 */
package com.holtek.libHTBodyfat;

public class HTPeopleGeneral {
    private final double weightKg;
    private final double heightCm;
    private final boolean male;
    private final int    age;

    public int    htZTwoLegs;
    public double htBMI;
    public double htBodyfatPercentage;
    public double htWaterPercentage;
    public double htMuscleKg;
    public double htBoneKg;
    public int    htBMR;
    public int    htVFAL;

    public HTPeopleGeneral(double weightKg, double heightCm, int gender, int age, int impedance) {
        this.weightKg = weightKg;
        this.heightCm = heightCm;
        this.male = gender == 1;
        this.age = age;
        this.htZTwoLegs = impedance;
    }

    /** Fills the ht* values. Without an impedance only the BMI can be worked out. */
    public void getBodyfatParameters() {
        double heightM = heightCm / 100;
        htBMI = weightKg / (heightM * heightM);
        if (htZTwoLegs <= 0) {
            return;
        }
        double index = heightCm * heightCm / htZTwoLegs;
        double water = male ? 0.396 * index + 0.143 * weightKg + 8.399 : 0.382 * index + 0.105 * weightKg + 8.315;
        double fatFree = water / 0.732;
        double fat = weightKg - fatFree;
        htBodyfatPercentage = fat / weightKg * 100;
        htWaterPercentage = water / weightKg * 100;
        htMuscleKg = 0.401 * index + (male ? 3.825 : 0) - 0.071 * age + 5.102;
        htBoneKg = 0.068 * fatFree;
        htBMR = (int) Math.round(10 * weightKg + 6.25 * heightCm - 5 * age + (male ? 5 : -161));
        htVFAL = Math.max(1, (int) (fat / (heightM * heightM)));
    }
}
