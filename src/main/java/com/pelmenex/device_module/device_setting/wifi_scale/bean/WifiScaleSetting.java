/*
 * Holds the two options parsed from the stored JSON. ScaleExample stores automaticArchive true and
 * unitSwitch 2, which it labels kg.
 */
package com.pelmenex.device_module.device_setting.wifi_scale.bean;

/**
 * The wifi scale setting, kept as JSON in the preference
 * "com.kunekt.healthy.Wifi_Scale_Setting_Action".
 */
public class WifiScaleSetting {
    private boolean automaticArchive;
    private int     unitSwitch;

    public boolean isAutomaticArchive() {
        return automaticArchive;
    }

    public int getUnitSwitch() {
        return unitSwitch;
    }
}
