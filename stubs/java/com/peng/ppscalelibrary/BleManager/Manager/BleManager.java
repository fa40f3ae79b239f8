/*
 * Stand-in for the scale vendor's Bluetooth SDK (com.peng.ppscalelibrary), which is not served here,
 * and for the body-fat scale itself, a device. There is no radio: stepOn plays a person stepping on
 * a scale. When a scan is running that wants that scale (binding mode, or its mac in the list), the
 * scale connects and reports the locked reading; its stored records follow on the main looper, then
 * the end of history. Otherwise the scale keeps the reading for its next connection.
 * See README, "Stand-ins".
 */
package com.peng.ppscalelibrary.BleManager.Manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.holtek.libHTBodyfat.HTPeopleGeneral;
import com.peng.ppscalelibrary.BleManager.Interface.BleDataProtocoInterface;
import com.peng.ppscalelibrary.BleManager.Model.BleDeviceModel;
import com.peng.ppscalelibrary.BleManager.Model.BleEnum;
import com.peng.ppscalelibrary.BleManager.Model.BleUserModel;
import com.peng.ppscalelibrary.BleManager.Model.LFPeopleGeneral;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BleManager {
    private static BleManager instance;

    private final Handler                  handler = new Handler(Looper.getMainLooper());
    /** The readings each scale keeps, by mac, until a phone connects. */
    private final Map<String, List<Record>> stored = new HashMap<>();
    private boolean                        scanning;
    private boolean                        binding;
    private List<BleDeviceModel>           devices;
    private BleUserModel                   user;
    private BleDataProtocoInterface        callback;
    private BleDeviceModel                 connected;

    public static synchronized BleManager shareInstance(Context context) {
        if (instance == null)
            instance = new BleManager();
        return instance;
    }

    public void searchDevice(boolean isBinding, List<BleDeviceModel> devices, BleUserModel user,
                             BleDataProtocoInterface callback) {
        this.scanning = true;
        this.binding = isBinding;
        this.devices = devices;
        this.user = user;
        this.callback = callback;
    }

    /** Stops scanning; a connected scale stays connected. */
    public void onlyStopSearch() {
        scanning = false;
    }

    /** Stops scanning and drops the link. */
    public void stopSearch() {
        scanning = false;
        connected = null;
    }

    public void disconnectDevice() {
        connected = null;
    }

    /** The scale's side: someone steps on the scale with this mac and name. */
    public void stepOn(final String mac, String name, double weightKg, int impedance) {
        Record reading = new Record(weightKg, impedance,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        if (!scanning || !(binding || wants(mac))) {
            memory(mac).add(reading);
            return;
        }
        final BleDeviceModel device = new BleDeviceModel(mac, name);
        final BleDataProtocoInterface link = callback;
        connected = device;
        link.deviceInfo(device);
        link.lockedData(general(reading), device);
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Record> records = memory(mac);
                while (connected == device && !records.isEmpty()) {
                    Record record = records.remove(0);
                    link.historyData(false, general(record), record.date);
                }
                if (connected == device) {
                    link.historyData(true, null, null);
                }
            }
        });
    }

    private boolean wants(String mac) {
        for (BleDeviceModel device : devices) {
            if (mac.equals(device.getDeviceMac())) {
                return true;
            }
        }
        return false;
    }

    private List<Record> memory(String mac) {
        return stored.computeIfAbsent(mac, key -> new ArrayList<>());
    }

    /** The reading as the scale reports it to the scan's user, weight in the scan's unit. */
    private LFPeopleGeneral general(Record record) {
        HTPeopleGeneral body = new HTPeopleGeneral(record.weightKg, user.userHeight,
                user.sex == BleEnum.BleSex.Male ? 1 : 0, user.age, record.impedance);
        body.getBodyfatParameters();
        LFPeopleGeneral general = new LFPeopleGeneral();
        general.lfWeightKg = user.unit == BleEnum.BleUnit.BLE_UNIT_JIN ? record.weightKg * 2
                : user.unit == BleEnum.BleUnit.BLE_UNIT_LB ? record.weightKg / 0.4535923898220062 : record.weightKg;
        general.lfHeightCm = user.userHeight;
        general.lfBMI = body.htBMI;
        general.lfBMR = body.htBMR;
        general.lfBodyfatPercentage = body.htBodyfatPercentage;
        general.lfBoneKg = body.htBoneKg;
        general.lfMuscleKg = body.htMuscleKg;
        general.lfVFAL = body.htVFAL;
        general.lfWaterPercentage = body.htWaterPercentage;
        general.setImpedance(record.impedance);
        return general;
    }

    private static class Record {
        final double weightKg;
        final int    impedance;
        final String date;

        Record(double weightKg, int impedance, String date) {
            this.weightKg = weightKg;
            this.impedance = impedance;
            this.date = date;
        }
    }
}
