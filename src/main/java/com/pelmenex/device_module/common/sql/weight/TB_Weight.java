/*
 * LitePal row for a weight archived to a member, holding the reading, the scale it came from and
 * the body composition. WifiScaleData turns the whole object into JSON with Gson, so each field
 * name is both a table column and an upload key, and renaming one changes both.
 */
package com.pelmenex.device_module.common.sql.weight;

import org.litepal.crud.DataSupport;

/**
 * A weight archived to a family member: dataId in seconds, timeStamp in milliseconds, ht* the
 * body composition.
 */
public class TB_Weight extends DataSupport {
    private long   uid;
    private float  weight;
    /**
     * Text form of the weight, kept beside the float weight.
     */
    private String sWeight;
    private String address;
    private String name;
    private int    bodyImpedance;
    /**
     * Seconds as an int, while timeStamp keeps milliseconds as a long, so one moment is stored at
     * two scales; DateUtil converts between them with isUnixSeconds.
     */
    private int    dataId;
    private int    height;
    private String date;
    /**
     * The ht fields mix kinds: BMI, body fat and water are doubles, bone and muscle are kilogram
     * doubles, and BMR and VFAL are whole numbers.
     */
    private double htBMI;
    private int    htBMR;
    private double htBodyfatPercentage;
    private double htBoneKg;
    private double htMuscleKg;
    private int    htVFAL;
    private double htWaterPercentage;
    /**
     * Unit code as an int; LFWeightData and TB_Lf_rawWeight keep the same kind of code in their
     * unit field.
     */
    private int    weightUnit;
    /**
     * Milliseconds as a long, unlike dataId.
     */
    private long   timeStamp;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setsWeight(String sWeight) {
        this.sWeight = sWeight;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBodyImpedance() {
        return bodyImpedance;
    }

    public void setBodyImpedance(int bodyImpedance) {
        this.bodyImpedance = bodyImpedance;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getHtBMI() {
        return htBMI;
    }

    public void setHtBMI(double htBMI) {
        this.htBMI = htBMI;
    }

    public int getHtBMR() {
        return htBMR;
    }

    public void setHtBMR(int htBMR) {
        this.htBMR = htBMR;
    }

    public double getHtBodyfatPercentage() {
        return htBodyfatPercentage;
    }

    public void setHtBodyfatPercentage(double htBodyfatPercentage) {
        this.htBodyfatPercentage = htBodyfatPercentage;
    }

    public double getHtBoneKg() {
        return htBoneKg;
    }

    public void setHtBoneKg(double htBoneKg) {
        this.htBoneKg = htBoneKg;
    }

    public double getHtMuscleKg() {
        return htMuscleKg;
    }

    public void setHtMuscleKg(double htMuscleKg) {
        this.htMuscleKg = htMuscleKg;
    }

    public int getHtVFAL() {
        return htVFAL;
    }

    public void setHtVFAL(int htVFAL) {
        this.htVFAL = htVFAL;
    }

    public double getHtWaterPercentage() {
        return htWaterPercentage;
    }

    public void setHtWaterPercentage(double htWaterPercentage) {
        this.htWaterPercentage = htWaterPercentage;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
