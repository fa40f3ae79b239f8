/*
 * Carries one scale reading from LFBle to whatever archives it. The constructor takes the six
 * measured values and weightType is set afterwards, so a reading built without setWeightType
 * counts as live (0).
 */
package com.pelmenex.ble_module.pelmenex.bean;

/**
 * One reading of the body-fat scale as LFBle broadcasts it. weightType 0 is a live measurement,
 * 1 a record the scale had stored.
 */
public class LFWeightData {
    private String mac;
    private String name;
    private double weight;
    private String date;
    private int    unit;
    private int    impedance;
    /**
     * Not a constructor argument, so it stays 0 until setWeightType marks the reading as a stored
     * record with 1.
     */
    private int    weightType;

    public LFWeightData(String mac, String name, double weight, String date, int unit, int impedance) {
        this.mac       = mac;
        this.name      = name;
        this.weight    = weight;
        this.date      = date;
        this.unit      = unit;
        this.impedance = impedance;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public double getWeight() {
        return weight;
    }

    public String getDate() {
        return date;
    }

    public int getUnit() {
        return unit;
    }

    public int getImpedance() {
        return impedance;
    }

    public int getWeightType() {
        return weightType;
    }

    public void setWeightType(int weightType) {
        this.weightType = weightType;
    }
}
