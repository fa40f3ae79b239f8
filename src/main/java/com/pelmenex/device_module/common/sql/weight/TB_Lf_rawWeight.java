/*
 * LitePal row for a scale reading kept until it is archived. equals and hashCode define when two
 * rows are the same reading, so a HashSet treats repeats of one reading as one entry.
 */
package com.pelmenex.device_module.common.sql.weight;

import org.litepal.crud.DataSupport;

import java.util.Objects;

/**
 * A scale reading not yet archived to a family member. time is in seconds.
 */
public class TB_Lf_rawWeight extends DataSupport {
    private long   id;
    private long   uid;
    private String mac;
    private String name;
    private float  weight;
    /**
     * Text form of the weight; equality compares this string, not the float weight.
     */
    private String sweight;
    private int    impedance;
    /**
     * Seconds; ScaleExample casts it to int when passing it to saveWeightRawTbToTb.
     */
    private long   time;
    private String time_str;
    private int    unit;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setSweight(String sweight) {
        this.sweight = sweight;
    }

    public int getImpedance() {
        return impedance;
    }

    public void setImpedance(int impedance) {
        this.impedance = impedance;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTime_str() {
        return time_str;
    }

    public void setTime_str(String time_str) {
        this.time_str = time_str;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /** The same reading: same scale, weight, impedance and second. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TB_Lf_rawWeight)) return false;
        TB_Lf_rawWeight that = (TB_Lf_rawWeight) o;
        // id, uid, name, weight, time_str and unit are left out, so the same reading stored under
        // two uids is still equal.
        return impedance == that.impedance && time == that.time
                && Objects.equals(mac, that.mac) && Objects.equals(sweight, that.sweight);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares, so equal rows always share a hash
        // code.
        return Objects.hash(mac, sweight, impedance, time);
    }
}
