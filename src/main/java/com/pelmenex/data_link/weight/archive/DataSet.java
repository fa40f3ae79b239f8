/*
 * Plain holder of one weighing's numbers, filled through setters. AutoWeight reads only the
 * weight; the other fields carry the body composition alongside it.
 */
package com.pelmenex.data_link.weight.archive;

/**
 * One weighing as the archiving compares it: weight in kg and the body composition.
 */
public class DataSet {
    /**
     * Kilograms; getMinDis averages this over a member's history and compares the mean with the
     * new reading.
     */
    private double weight;
    private double bmi;
    private double bodyFat;
    private double boneWeight;
    private double calorie;
    /**
     * The muscle figure, spelled this way in its getter and setter as well.
     */
    private double muscule;
    /**
     * Held as a double here, though LFWeightData and TB_Lf_rawWeight keep impedance as an int.
     */
    private double impedance;
    private double water;
    private double visceralFat;
    /**
     * A whole number, unlike the double measurements, matching the int height of TB_WeightUser and
     * TB_Weight.
     */
    private int    height;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
    }

    public double getBoneWeight() {
        return boneWeight;
    }

    public void setBoneWeight(double boneWeight) {
        this.boneWeight = boneWeight;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public double getMuscule() {
        return muscule;
    }

    public void setMuscule(double muscule) {
        this.muscule = muscule;
    }

    public void setImpedance(double impedance) {
        this.impedance = impedance;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getVisceralFat() {
        return visceralFat;
    }

    public void setVisceralFat(double visceralFat) {
        this.visceralFat = visceralFat;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
