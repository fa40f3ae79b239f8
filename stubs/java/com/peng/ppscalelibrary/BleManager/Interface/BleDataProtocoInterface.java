/*
 * Stand-in for the scale vendor's Bluetooth SDK (com.peng.ppscalelibrary), which is not served here.
 * See BleManager and README, "Stand-ins".
 */
package com.peng.ppscalelibrary.BleManager.Interface;

import com.peng.ppscalelibrary.BleManager.Model.BleDeviceModel;
import com.peng.ppscalelibrary.BleManager.Model.LFPeopleGeneral;

/**
 * What a scan reports: the scale connected, a reading locked, the scale's stored records (isEnd
 * true after the last), and readings that are still settling.
 */
public interface BleDataProtocoInterface {
    void lockedData(LFPeopleGeneral general, BleDeviceModel deviceModel);

    void progressData(LFPeopleGeneral general);

    void historyData(boolean isEnd, LFPeopleGeneral general, String weightDate);

    void deviceInfo(BleDeviceModel deviceModel);
}
