/*
 * Read-only view of a member row. With no setters, instances come from JSON through JsonUtils, as
 * in ScaleExample, or from LitePal queries.
 */
package com.pelmenex.device_module.common.sql.weight;

import org.litepal.crud.DataSupport;

/**
 * A family member whose weights are archived: birthday "yyyy-MM-dd", height in cm.
 */
public class TB_WeightUser extends DataSupport {
    private long   uid;
    private String birthday;
    private int    height;
    private int    gender;

    public long getUid() {
        return uid;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getHeight() {
        return height;
    }

    public int getGender() {
        return gender;
    }
}
