/*
 * LitePal row tying a uid to one scale's mac and name. LitePal stores each field in a column named
 * after it, so renaming a field changes the table.
 */
package com.pelmenex.device_module.common.sql;

import org.litepal.crud.DataSupport;

/**
 * The scale bound to a user.
 */
public class TB_Lf_scale extends DataSupport {
    private long   uid;
    private String device_mac;
    private String device_name;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getDevice_mac() {
        return device_mac;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }
}
