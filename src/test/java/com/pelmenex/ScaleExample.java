/*
 * Runs the whole weighing path in one Robolectric test. It writes the sign-in and scale settings,
 * saves two members and one earlier weight for uid 2, and forwards every weight broadcast to
 * accessWeight for the logged-in user. It then binds a scale, steps on it twice, archives the
 * reading left for user 1 and waits for the upload, with print showing both tables after each
 * stage.
 */
package com.pelmenex;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmenex.ble_module.pelmenex.bean.LFWeightData;
import com.pelmenex.ble_module.pelmenex.bluetooth.LFBle;
import com.pelmenex.device_module.common.sql.weight.TB_Lf_rawWeight;
import com.pelmenex.device_module.common.sql.weight.TB_Weight;
import com.pelmenex.device_module.common.sql.weight.TB_WeightUser;
import com.pelmenex.device_module.common.utils.ContextUtil;
import com.pelmenex.device_module.common.utils.JsonUtils;
import com.pelmenex.device_module.device_setting.ble_scale.LFScaleManager;
import com.pelmenex.device_module.device_setting.wifi_scale.data.WifiScaleData;
import com.peng.ppscalelibrary.BleManager.Manager.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

/**
 * The app as its users run it, with this class in the part of its missing screens. Robolectric
 * starts the app (ContextUtil); README says how to run it beside the health server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleExample {
    private static final String MAC = "C8:B2:1E:00:00:01";

    @Test
    public void weighArchiveAndUpload() throws InterruptedException {
        LFScaleManager manager = LFScaleManager.getInstance();
        // Sign-in and settings: user 1 is logged in, the scale weighs in kg; the family is user 1 and Anna (uid 2)
        PreferenceManager.getDefaultSharedPreferences(ContextUtil.app).edit().putLong(ContextUtil.KEY_LUID, 1)
                .putString("com.kunekt.healthy.Wifi_Scale_Setting_Action", "{\"automaticArchive\":true,\"unitSwitch\":2}")
                .putString(WifiScaleData.KEY_SERVER_URL, System.getProperty("health.server", "http://127.0.0.1:8080/weight"))
                .apply();
        // TB_WeightUser has no setters, so Gson fills it from JSON before LitePal saves it.
        JsonUtils.fromJson("{\"uid\":1,\"birthday\":\"1984-03-12\",\"height\":181,\"gender\":1}", TB_WeightUser.class).save();
        JsonUtils.fromJson("{\"uid\":2,\"birthday\":\"1990-05-01\",\"height\":168,\"gender\":0}", TB_WeightUser.class).save();
        // Gives uid 2 one recorded weight of 58.4 kg. The 58.9 reading below is 0.5 kg from it,
        // within AutoWeight's 3 kg, while 82.3 is 23.9 kg away and uid 1 has no record.
        TB_Weight earlier = new TB_Weight();
        earlier.setUid(2);
        earlier.setWeight(58.4f);
        earlier.save();

        // The weight screen hands each weight broadcast to the archiving
        LocalBroadcastManager.getInstance(ContextUtil.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reading arrives as JSON text in the MSG_LF_WEIGHT extra and is read back
                // field by field.
                JSONObject weight = JSON.parseObject(intent.getStringExtra(LFBle.MSG_LF_WEIGHT));
                System.out.println("weight broadcast: " + weight);
                // getLUID yields 1 from the preferences above; fastjson's getDoubleValue and
                // getIntValue give 0 for a missing key.
                manager.accessWeight(ContextUtil.getLUID(), new LFWeightData(weight.getString("mac"), weight.getString("name"),
                        weight.getDoubleValue("weight"), weight.getString("date"), weight.getIntValue("unit"),
                        weight.getIntValue("impedance")));
            }
        }, new IntentFilter(LFBle.ACTION_LF_WEIGHT));

        // The bind screen binds the user's scale; the app then reconnects to it
        manager.saveLFTb(1, "Body fat scale", MAC);
        manager.bindDevice();

        BleManager scale = BleManager.shareInstance(ContextUtil.app);
        System.out.println("Anna steps on the scale");
        scale.stepOn(MAC, "Body fat scale", 58.9, 520);
        // Broadcasts go out through the main looper, so idling it here lets the receiver handle
        // this reading before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("User 1 steps on the scale; no weight of his is on record yet");
        scale.stepOn(MAC, "Body fat scale", 82.3, 480);
        shadowOf(Looper.getMainLooper()).idle();
        print();

        // The unarchived-weights screen: user 1 says the reading is his
        TB_Lf_rawWeight unarchived = manager.getUnAccessWeightData(1).get(0);
        // The stored time is in seconds, cast to the int this call takes.
        manager.saveWeightRawTbToTb(1, 1, (int) unarchived.getTime());
        print();
        Thread.sleep(2000); // the upload runs off the main thread
    }

    private static void print() {
        // Dumps each table to the output as Gson JSON.
        System.out.println("archive (TB_Weight): " + JsonUtils.toJson(DataSupport.findAll(TB_Weight.class)));
        System.out.println("unarchived (TB_Lf_rawWeight): " + JsonUtils.toJson(DataSupport.findAll(TB_Lf_rawWeight.class)));
    }
}
