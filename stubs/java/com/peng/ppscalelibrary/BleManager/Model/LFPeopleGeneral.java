/*
 * Stand-in for the scale vendor's Bluetooth SDK (com.peng.ppscalelibrary), which is not served here.
 * See BleManager and README, "Stand-ins".
 */
package com.peng.ppscalelibrary.BleManager.Model;

/**
 * One reading: lfWeightKg is in the unit the scale was told to weigh in, the rest are body values.
 */
public class LFPeopleGeneral {
    public double lfWeightKg;
    public double lfHeightCm;
    public double lfBMI;
    public int    lfBMR;
    public double lfBodyfatPercentage;
    public double lfBoneKg;
    public double lfMuscleKg;
    public int    lfVFAL;
    public double lfWaterPercentage;
    private int   impedance;

    public int getImpedance() {
        return impedance;
    }

    public void setImpedance(int impedance) {
        this.impedance = impedance;
    }

    public void setLfWeightKg(double lfWeightKg) {
        this.lfWeightKg = lfWeightKg;
    }
}
