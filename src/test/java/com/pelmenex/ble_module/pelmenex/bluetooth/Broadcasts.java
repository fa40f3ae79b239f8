/*
 * Test receiver that records every weight and connect broadcast from LFBle in arrival order. Tests
 * call register after setup, drive the scale, then call idle so that delivery happens before they
 * assert.
 */
package com.pelmenex.ble_module.pelmenex.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmenex.device_module.common.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/** What a receiver of the app gets from LFBle, from registration on. */
public class Broadcasts extends BroadcastReceiver {
    /**
     * Each weight broadcast's MSG_LF_WEIGHT JSON, in order.
     */
    public final List<JSONObject> weights  = new ArrayList<>();
    /** MSG_LF_CONNECT of each connect broadcast. */
    public final List<Boolean>    connects = new ArrayList<>();
    /**
     * Filled together with connects, so index i of both lists comes from the same connect
     * broadcast.
     */
    public final List<JSONObject> devices  = new ArrayList<>();

    /** Lets what is pending on the main looper run first, so earlier broadcasts are not counted. */
    public static Broadcasts register() {
        idle();
        Broadcasts broadcasts = new Broadcasts();
        IntentFilter filter = new IntentFilter(LFBle.ACTION_LF_WEIGHT);
        filter.addAction(LFBle.ACTION_LF_CONNECT);
        LocalBroadcastManager.getInstance(ContextUtil.app).registerReceiver(broadcasts, filter);
        return broadcasts;
    }

    public static void idle() {
        // LocalBroadcastManager delivers through the main looper, so nothing reaches onReceive
        // until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LFBle.ACTION_LF_WEIGHT.equals(intent.getAction())) {
            weights.add(JSON.parseObject(intent.getStringExtra(LFBle.MSG_LF_WEIGHT)));
        } else {
            // false when the extra is missing.
            connects.add(intent.getBooleanExtra(LFBle.MSG_LF_CONNECT, false));
            devices.add(JSON.parseObject(intent.getStringExtra(LFBle.MSG_LF_DEVICE)));
        }
    }
}
