/*
 * Drives a Bluetooth body-fat scale through a shared BleManager singleton and passes its readings
 * on as local broadcasts. The search and bind entry points store the unit and target devices, then
 * searchLfDevice starts a library search with a fixed user profile and a timeout. Library
 * callbacks turn live and history readings into LFWeightData weight broadcasts, and connection
 * events into connect broadcasts. disconnectDevice ends the session and announces it; unless
 * unBindDevice has cleared isInfinite, it also restarts the search with the last stored mode and
 * device list. bleManager must be set by getInstance(Context) or initBleManager first, or
 * searching and disconnecting do nothing.
 */
package com.pelmenex.ble_module.pelmenex.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.pelmenex.ble_module.pelmenex.bean.LFWeightData;
import com.pelmenex.device_module.common.utils.JsonUtils;
import com.pelmenex.lib_common.date.DateUtil;
import com.peng.ppscalelibrary.BleManager.Interface.BleDataProtocoInterface;
import com.peng.ppscalelibrary.BleManager.Manager.BleManager;
import com.peng.ppscalelibrary.BleManager.Model.BleDeviceModel;
import com.peng.ppscalelibrary.BleManager.Model.BleEnum;
import com.peng.ppscalelibrary.BleManager.Model.BleUserModel;
import com.peng.ppscalelibrary.BleManager.Model.LFPeopleGeneral;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class LFBle {
    private static LFBle              instance;
    private static BleManager         bleManager;
    // 正在连接体脂秤中
    private static boolean            connecting;
    /**
     * Built on the creating thread's Looper, so the first getInstance call must come from a thread
     * that has one, such as the main thread.
     */
    private Handler                   handler        = new Handler(Looper.myLooper());
    /**
     * In seconds; searchLfDevice multiplies it by 1000, so 15 becomes a 15000 ms timeout.
     */
    private int                       searchTimeout  = 15;
    //是否处于搜索新设备的绑定模式
    private boolean                   mIsBinding;

    /**
     * Unit code stored by the entry points: 2 maps to kg, 3 to jin, and anything else to lb.
     */
    private int                       mUnit;
    private static Context            mContext;
    /**
     * Receives history readings only while isSearch is true.
     */
    private List<LFPeopleGeneral>     generalList    = new ArrayList<>();
    private boolean                   isSearch       = false;
    //体脂秤断连是否自动重连，除解绑设备外，其余皆自动重连
    private boolean                   isInfinite     = true;
    /**
     * Labels history readings and the disconnect broadcast; it is replaced by every locked
     * reading.
     */
    private BleDeviceModel mBleDeviceModel;
    // 搜索需要绑定的设备
    private List<BleDeviceModel>      mDeviceList    = new ArrayList<>();

    /**
     * The weight action carries JSON under MSG_LF_WEIGHT; the connect action carries a boolean
     * under MSG_LF_CONNECT and device JSON under MSG_LF_DEVICE.
     */
    public final static String ACTION_LF_CONNECT = "com.healthy.action.lf_connect";
    public final static String ACTION_LF_WEIGHT  = "com.healthy.action.lf_weight";
    public final static String MSG_LF_CONNECT    = "com.healthy.msg.lf_connect";
    public final static String MSG_LF_DEVICE     = "com.healthy.msg.lf_device";
    public final static String MSG_LF_WEIGHT     = "com.healthy.msg.lf_weight";


    public synchronized static LFBle getInstance(Context context) {
        // A null bleManager also forces a new instance, so an instance made by the no-arg overload
        // is replaced and its unit and device list are lost.
        if(null == instance || bleManager == null){
            instance = new LFBle();
            mContext = context.getApplicationContext();
            bleManager = BleManager.shareInstance(mContext);
        }
        return instance;
    }

    /**
     * Does not set up bleManager, so BLE calls return early until initBleManager or the Context
     * overload runs.
     */
    public synchronized static LFBle getInstance() {
        if(null == instance){
            connecting = false;
            instance = new LFBle();
        }
        return instance;
    }

    public void initBleManager(Context context){
        if(null == bleManager) {
            mContext = context.getApplicationContext();
            bleManager = BleManager.shareInstance(mContext);
        }
    }


    //搜索超时后断开连接
    private Runnable searchTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted at each search start; stopSearchDevice(false) does not cancel it, so it still
            // fires after a reading and disconnectDevice may restart the search.
            connecting = false;
            disconnectDevice();
        }
    };

    private Runnable disconnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            disconnectDevice();
        }
    };


    /**
     * 绑定设备时已经创建了对象，当前单例还未重连，开始重连
     * @param deviceModel
     */
    public void bindDeviceReTimeOut(BleDeviceModel deviceModel){
        if(bleManager == null){
            return;
        }
        isInfinite = true;
        // The field mDeviceList keeps only this device too, so auto-reconnect searches for it.
        // mUnit keeps its previous value.
        List<BleDeviceModel> deviceList = new ArrayList<>();
        // Every entry point builds the same fixed profile; only the unit comes from mUnit.
        BleUserModel userModel = new BleUserModel(180, 18, BleEnum.BleSex.Male, getBleUnit(mUnit), 0);
        if(deviceModel != null) {
            this.mBleDeviceModel = deviceModel;
            deviceList.add(deviceModel);
            this.mDeviceList.clear();
            this.mDeviceList.add(deviceModel);
            searchLfDevice(false, deviceList, userModel);
        } else{
            searchLfDevice(true, deviceList, userModel);
        }
    }


    /**
     * UI 上单独调用 绑定设备时调用搜索时没有选择设备
     * @param unit
     */
    public void searchDevice(int unit) {
        if(bleManager == null){
            return;
        }
        isInfinite = true;
        this.mUnit      = unit;
        BleUserModel userModel = new BleUserModel(180, 18, BleEnum.BleSex.Male, getBleUnit(mUnit), 0);

        List<BleDeviceModel> deviceList = new ArrayList<>();
        if(this.mDeviceList == null){
            this.mDeviceList = new ArrayList<>();
        }

        // The list is emptied, so a reconnect after a disconnect repeats this binding search with
        // no target device.
        this.mDeviceList.clear();
        searchLfDevice(true, deviceList, userModel);
    }


    /**
     * UI层面调用搜索并绑定
     * @param mac
     * @param name
     * @param unit
     */
    public void bindDevice(String mac, String name, int unit) {
        if(bleManager == null){
            return;
        }
        isInfinite = true;
        this.mUnit      = unit;
        BleUserModel userModel = new BleUserModel(180, 18, BleEnum.BleSex.Male, getBleUnit(mUnit), 0);

        // Only mac and name are known here; mBleDeviceModel is left as is until lockedData
        // delivers the library's model.
        BleDeviceModel bleDeviceModel = new BleDeviceModel(mac, name);
        List<BleDeviceModel> deviceList = new ArrayList<>();
        deviceList.add(bleDeviceModel);

        if(this.mDeviceList == null){
            this.mDeviceList = new ArrayList<>();
        }

        this.mDeviceList.clear();
        this.mDeviceList.add(bleDeviceModel);
        searchLfDevice(false, deviceList, userModel);
    }


    /**
     * UI层面调用
     * @param deviceModel
     * @param unit
     */
    public void bindDevice(BleDeviceModel deviceModel, int unit) {
        if(bleManager == null){
            return;
        }
        isInfinite = true;
        this.mUnit      = unit;
        BleUserModel userModel = new BleUserModel(180, 18, BleEnum.BleSex.Male, getBleUnit(mUnit), 0);

        List<BleDeviceModel> deviceList = new ArrayList<>();
        deviceList.add(deviceModel);

        if(this.mDeviceList == null){
            this.mDeviceList = new ArrayList<>();
        }

        this.mDeviceList.clear();
        this.mDeviceList.add(deviceModel);
        searchLfDevice(false, deviceList, userModel);
    }

    private BleEnum.BleUnit getBleUnit(int unit){
        // Example: unit 2 gives kg, unit 3 gives jin, and 0 or 1 fall through to lb.
        if (unit == 2) {
            return BleEnum.BleUnit.BLE_UNIT_KG;
        } else if (unit == 3) {
            return BleEnum.BleUnit.BLE_UNIT_JIN;
        }
        return BleEnum.BleUnit.BLE_UNIT_LB;
    }


    private void searchLfDevice(boolean isBinding, List<BleDeviceModel> deviceList, BleUserModel bleUserModel) {
        // Stored before the null check, so autoSearchLfDevice reuses the mode even when no search
        // starts.
        this.mIsBinding = isBinding;
        if(bleManager == null){
            return;
        }
        connecting = true;
        // Removing first keeps a single pending timeout, restarted on every search.
        handler.removeCallbacks(searchTimeoutRunnable);
        handler.postDelayed(searchTimeoutRunnable, searchTimeout * 1000);
        // Ends any running search before the new one is registered.
        bleManager.stopSearch();
        KLog.e("no2855--> 乐福体脂称注册成功---" + isBinding);
        bleManager.searchDevice(isBinding, deviceList, bleUserModel, new BleDataProtocoInterface() {
            @Override
            public void lockedData(LFPeopleGeneral general, BleDeviceModel deviceModel) {
                KLog.e("no2855--> 返回的体重数据: " + JsonUtils.toJson(general));
                mBleDeviceModel = deviceModel; // 绑定时，拿到对象更新一下
                // Stops only the search, keeping the link open so history records can still
                // arrive.
                stopSearchDevice(false);
                // Weight is in kg from lfWeightKg and is stamped with the current time; type 0
                // marks a live reading, while history uses type 1 with the scale's own date.
                LFWeightData data = new LFWeightData(deviceModel.getDeviceMac(), deviceModel.getDeviceName(), general.lfWeightKg, new DateUtil(System.currentTimeMillis(), false).getYyyyMMdd_HHmmssDate(), mUnit, general.getImpedance());
                data.setWeightType(0);
                sendLFWeightBroadcast(data);
                sendLFConnectBroadcast(true, deviceModel);
            }

            @Override
            public void progressData(LFPeopleGeneral general) {
                // 不需要使用
            }

            @Override
            public void historyData(boolean isEnd, LFPeopleGeneral general, String weightDate) {
                if (!isEnd) {
                    // 测量完自动返回的历史记录
                    if(isSearch){
                        generalList.add(general);
                    }

                    KLog.e("no2855--> 历史的体重: " + general.toString() + " \n" + weightDate);
                    LFWeightData data = new LFWeightData(mBleDeviceModel.getDeviceMac(), mBleDeviceModel.getDeviceName(), general.lfWeightKg, weightDate, mUnit, general.getImpedance());
                    data.setWeightType(1);
                    sendLFWeightBroadcast(data);
                } else {
                    // The end of history closes the link, which with isInfinite set starts a new
                    // search.
                    isSearch = false;
                    KLog.e("no2855--> 历史的体重:已接收完毕 ");
                    disconnectDevice();
                }
            }

            @Override
            public void deviceInfo(BleDeviceModel deviceModel) {
                // 当前已连接，发送连接广播
                sendLFConnectBroadcast(true, deviceModel);
                KLog.e("no2855--> 设备: " + JsonUtils.toJson(deviceModel));
            }
        });
    }


    /**
     * 在收到体重数据时立即停止
     * @param disconnect
     */
    public void stopSearchDevice(boolean disconnect) {
        // Cleared before the null check, so the flag resets even without a manager.
        connecting = false;
        if (bleManager == null) {
            return;
        }
        // true takes the full disconnect path, including the reconnect check; false keeps the
        // connection.
        if(disconnect){
            disconnectDevice();
        } else {
            bleManager.onlyStopSearch();
        }
    }

    public void unBindDevice(){
        // Cleared first so disconnectDevice skips the auto search; only the search and bind entry
        // points or setIsInfinite set it again.
        isInfinite = false;
        disconnectDevice();
    }

    public void disconnectDevice() {
        connecting = false;
        if (bleManager == null) {
            return;
        }
        handler.removeCallbacks(searchTimeoutRunnable);
        bleManager.stopSearch();
        bleManager.disconnectDevice();
        // autoSearchLfDevice sets connecting back to true, so the false broadcast below goes out
        // while a new search is already running.
        if(isInfinite) {
            //如果断开丢了就从这里重新连接
            autoSearchLfDevice();
        }
        sendLFConnectBroadcast(false, mBleDeviceModel);
    }

    /**
     * 自动搜索已记录的设备(类内部拿取)，并连接
     */
    public void autoSearchLfDevice(){
        // Uses the stored mode, device list and unit; before any entry point runs, that means a
        // non-binding search with an empty list.
        BleUserModel bleUserModel = new BleUserModel(180, 18, BleEnum.BleSex.Male, getBleUnit(mUnit), 0);
        searchLfDevice(mIsBinding, mDeviceList, bleUserModel);
    }

    public boolean isConnecting() {
        // True from a search start until a reading, the timeout or a disconnect.
        return connecting;
    }


    public void sendLFWeightBroadcast(LFWeightData weightData) {
        // mContext is only set by the Context paths, so broadcasts sent after only the no-arg
        // getInstance are dropped.
        if(null != mContext) {
            KLog.d("no2855--> 发送了体重广播");
            Intent intent = new Intent(ACTION_LF_WEIGHT);
            intent.putExtra(MSG_LF_WEIGHT, JSON.toJSONString(weightData));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    public void sendLFConnectBroadcast(boolean isConnect, BleDeviceModel bleDeviceModel) {
        if(null != mContext) {
            Intent intent = new Intent(ACTION_LF_CONNECT);
            intent.putExtra(MSG_LF_CONNECT, isConnect);
            intent.putExtra(MSG_LF_DEVICE, JSON.toJSONString(bleDeviceModel));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    public void setIsInfinite(boolean isInfinite) {
        this.isInfinite = isInfinite;
    }
}
