/*
 * Tests how LFScaleManager keeps one bound scale per user, and how a bindDevice scan reacts when
 * scales are stepped on through BleManager.stepOn. Binding again replaces a user's scale, and
 * deleting one user's binding leaves the other users' bindings alone. A reconnect scan accepts
 * only the logged-in user's bound mac and reports weights in the unit read from the scale settings
 * JSON in the default preferences.
 */
package com.pelmenex.device_module.device_setting.ble_scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.pelmenex.ble_module.pelmenex.bluetooth.Broadcasts;
import com.pelmenex.ble_module.pelmenex.bluetooth.LFBle;
import com.pelmenex.device_module.common.utils.ContextUtil;
import com.peng.ppscalelibrary.BleManager.Manager.BleManager;
import com.peng.ppscalelibrary.BleManager.Model.BleDeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleBindingTest {
    private final LFScaleManager manager = LFScaleManager.getInstance();

    @Test
    public void eachUserKeepsOneBoundScale() {
        manager.saveLFTb(7, "Scale A", "AA:07");
        // A second save for uid 7 replaces the first: the checks below see only BB:07 and Scale B,
        // so a user never keeps two bound scales.
        manager.saveLFTb(7, "Scale B", "BB:07");
        manager.saveLFTb(8, "Scale C", "CC:08");

        assertTrue(manager.isExistLFScale(7));
        assertEquals("BB:07", manager.getLfFirstMac(7));
        BleDeviceModel bound = manager.getBindDevice(7);
        assertEquals("BB:07", bound.getDeviceMac());
        assertEquals("Scale B", bound.getDeviceName());

        // deleteLFScale takes the uid as a String; removing uid 7 must leave uid 8's CC:08 in
        // place.
        manager.deleteLFScale("7");
        assertFalse(manager.isExistLFScale(7));
        assertNull(manager.getLfFirstMac(7));
        assertNull(manager.getBindDevice(7));
        assertEquals("CC:08", manager.getLfFirstMac(8));
    }

    @Test
    public void firstMacIsNullForAnEmptyMac() {
        // An empty mac still counts as a binding for isExistLFScale, but getLfFirstMac reports it
        // as null rather than as an empty string.
        manager.saveLFTb(9, "Scale", "");
        assertTrue(manager.isExistLFScale(9));
        assertNull(manager.getLfFirstMac(9));
    }

    @Test
    public void reconnectAsksForTheLoggedInUsersScaleInTheSettingsUnit() {
        PreferenceManager.getDefaultSharedPreferences(ContextUtil.app).edit()
                .putLong(ContextUtil.KEY_LUID, 7).apply();
        manager.saveLFTb(7, "Bound", "A7:01");
        LFBle.getInstance().unBindDevice();
        // Registered before any scale is stepped on, so every weight the manager broadcasts from
        // here on is collected in broadcasts.weights.
        Broadcasts broadcasts = Broadcasts.register();
        BleManager scale = BleManager.shareInstance(ContextUtil.app);

        // The scan wants only A7:01, the mac bound to logged-in uid 7. BleManager.stepOn keeps
        // A7:02's reading for that scale's next connection, so only A7:01's reading reaches the
        // app.
        manager.bindDevice();
        scale.stepOn("A7:02", "Other", 60, 0);
        scale.stepOn("A7:01", "Bound", 60, 0);
        // unitSwitch 3 must make the next scan ask the scale for jin, because BleManager.general
        // turns 60 kg into 60 × 2 = 120 only for BLE_UNIT_JIN.
        PreferenceManager.getDefaultSharedPreferences(ContextUtil.app).edit()
                .putString("com.kunekt.healthy.Wifi_Scale_Setting_Action", "{\"automaticArchive\":true,\"unitSwitch\":3}")
                .apply();
        // A new bindDevice call is needed for the unit to take effect, because BleManager takes
        // the unit only from the BleUserModel handed to searchDevice.
        manager.bindDevice();
        scale.stepOn("A7:01", "Bound", 60, 0);
        // The checks wait for idle because stepOn posts the stored history and the end of history
        // to the main looper instead of sending them at once.
        Broadcasts.idle();

        // Two weights are expected, one from each scan, and both come from A7:01. The second was
        // taken after the unit switch, so it carries unit 3 and 120, which is 60 kg in jin.
        assertEquals(2, broadcasts.weights.size());
        assertEquals("A7:01", broadcasts.weights.get(0).getString("mac"));
        assertEquals("A7:01", broadcasts.weights.get(1).getString("mac"));
        assertEquals(3, broadcasts.weights.get(1).getIntValue("unit"));
        assertEquals(120, broadcasts.weights.get(1).getDoubleValue("weight"), 0);
    }
}
