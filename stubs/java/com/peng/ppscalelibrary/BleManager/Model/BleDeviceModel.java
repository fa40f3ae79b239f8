/*
 * Stand-in for the scale vendor's Bluetooth SDK (com.peng.ppscalelibrary), which is not served here.
 * See BleManager and README, "Stand-ins".
 */
package com.peng.ppscalelibrary.BleManager.Model;

public class BleDeviceModel {
    private final String deviceMac;
    private final String deviceName;

    public BleDeviceModel(String deviceMac, String deviceName) {
        this.deviceMac = deviceMac;
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
