/*
 * Stand-in for the scale vendor's Bluetooth SDK (com.peng.ppscalelibrary), which is not served here.
 * See BleManager and README, "Stand-ins".
 */
package com.peng.ppscalelibrary.BleManager.Model;

public class BleEnum {
    public enum BleSex {
        Male
    }

    public enum BleUnit {
        BLE_UNIT_KG, BLE_UNIT_LB, BLE_UNIT_JIN
    }
}
