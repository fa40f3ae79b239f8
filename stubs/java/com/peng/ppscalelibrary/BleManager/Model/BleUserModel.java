/*
 * Stand-in for the scale vendor's Bluetooth SDK (com.peng.ppscalelibrary), which is not served here.
 * See BleManager and README, "Stand-ins".
 */
package com.peng.ppscalelibrary.BleManager.Model;

/**
 * Who stands on the scale during a scan, and the unit the scale is to weigh in.
 */
public class BleUserModel {
    public final int             userHeight;
    public final int             age;
    public final BleEnum.BleSex  sex;
    public final BleEnum.BleUnit unit;

    public BleUserModel(int userHeight, int age, BleEnum.BleSex sex, BleEnum.BleUnit unit, int groupNum) {
        this.userHeight = userHeight;
        this.age = age;
        this.sex = sex;
        this.unit = unit;
    }
}
