/*
 * Drives the LFBle singleton against the BleManager scale and checks what it broadcasts. It covers
 * scanning for any scale, binding to one, stored records after a live reading, the 15 s scan
 * timeout, units, and how stop, disconnect and unbind leave the link.
 */
package com.pelmenex.ble_module.pelmenex.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.pelmenex.device_module.common.utils.ContextUtil;
import com.pelmenex.device_module.device_setting.ble_scale.LFScaleManager;
import com.peng.ppscalelibrary.BleManager.Manager.BleManager;
import com.peng.ppscalelibrary.BleManager.Model.BleDeviceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Each test steps on scales with macs of its own, as the scale stand-in keeps what it is not asked for. */
@RunWith(RobolectricTestRunner.class)
public class LFBleTest {
    private LFBle      ble;
    private BleManager scale;
    private Broadcasts broadcasts;

    @Before
    public void startWithNoScan() {
        ble = LFBle.getInstance();
        scale = BleManager.shareInstance(ContextUtil.app);
        // Clears any scan or binding an earlier test left in the shared singleton before anything
        // is recorded.
        ble.unBindDevice();
        broadcasts = Broadcasts.register();
    }

    @Test
    public void searchReportsAnyScaleSteppedOn() {
        // The argument is the unit code, echoed back as unit in the weight broadcast.
        ble.searchDevice(2);
        scale.stepOn("A1:01", "Scale one", 72.5, 480);
        Broadcasts.idle();

        // One step gives a connect broadcast with true and the device, then a live reading
        // (weightType 0) whose weight passes unchanged in unit 2.
        assertTrue(broadcasts.connects.get(0));
        assertEquals("A1:01", broadcasts.devices.get(0).getString("deviceMac"));
        assertEquals("Scale one", broadcasts.devices.get(0).getString("deviceName"));
        JSONObject weight = broadcasts.weights.get(0);
        assertEquals("A1:01", weight.getString("mac"));
        assertEquals("Scale one", weight.getString("name"));
        assertEquals(72.5, weight.getDoubleValue("weight"), 0);
        assertEquals(480, weight.getIntValue("impedance"));
        assertEquals(2, weight.getIntValue("unit"));
        assertEquals(0, weight.getIntValue("weightType"));
        assertTrue(weight.getString("date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void bindingWeighsOnTheChosenScaleOnly() {
        // Four steps give only two readings: A2:02 is ignored both while bound to A2:01 and after
        // rebinding to A2:03 through a BleDeviceModel.
        ble.bindDevice("A2:01", "Mine", 2);
        scale.stepOn("A2:02", "Other", 90, 500);
        scale.stepOn("A2:01", "Mine", 61, 500);
        ble.bindDevice(new BleDeviceModel("A2:03", "Model"), 2);
        scale.stepOn("A2:02", "Other", 90, 500);
        scale.stepOn("A2:03", "Model", 62, 500);
        Broadcasts.idle();

        assertEquals(2, broadcasts.weights.size());
        assertEquals("A2:01", broadcasts.weights.get(0).getString("mac"));
        assertEquals("A2:03", broadcasts.weights.get(1).getString("mac"));
    }

    @Test
    public void storedRecordsFollowTheLiveReadingThenTheLinkDropsAndScanningGoesOn() throws InterruptedException {
        // Stepped on before any scan, so the scale keeps 70.2 as a stored record. The one-second
        // sleep makes its date text earlier than the live reading's.
        scale.stepOn("A3:01", "Scale", 70.2, 500);
        Thread.sleep(1000);
        ble.searchDevice(2);
        scale.stepOn("A3:01", "Scale", 70.4, 500);
        Broadcasts.idle();

        JSONObject live = broadcasts.weights.get(0);
        JSONObject stored = broadcasts.weights.get(1);
        assertEquals(70.4, live.getDoubleValue("weight"), 0);
        assertEquals(1, stored.getIntValue("weightType"));
        assertEquals(70.2, stored.getDoubleValue("weight"), 0);
        assertEquals("A3:01", stored.getString("mac"));
        // String comparison is enough because the date format has a fixed width and runs from year
        // to second.
        assertTrue(stored.getString("date").compareTo(live.getString("date")) < 0);
        // Two connects, then false when the link drops after the records; isConnecting stays true
        // because scanning resumes.
        assertEquals(Arrays.asList(true, true, false), broadcasts.connects);
        assertTrue(ble.isConnecting());
    }

    @Test
    public void fifteenSecondsWithoutAReadingStartAnotherScan() {
        ble.searchDevice(2);
        // 14 s is one second short of the timeout, so there is no connect broadcast yet; the 15th
        // second brings one false.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertTrue(broadcasts.connects.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(false), broadcasts.connects);
        assertTrue(ble.isConnecting());
        // Read because the timeout restarted the scan, as the isConnecting check above shows.
        scale.stepOn("A4:01", "Scale", 50, 0);

        // Rebinding to A4:02 makes the scan ignore the A4:04 step below.
        ble.bindDeviceReTimeOut(new BleDeviceModel("A4:02", "Chosen"));
        scale.stepOn("A4:04", "Other", 50, 0);
        scale.stepOn("A4:02", "Chosen", 51, 0);
        Broadcasts.idle();
        // The records have ended, the link dropped and the rescan looks for the chosen scale again.
        scale.stepOn("A4:02", "Chosen", 51.5, 0);
        // With null, the rescan takes any scale again, so A4:03 is read.
        ble.bindDeviceReTimeOut(null);
        scale.stepOn("A4:03", "Other", 52, 0);
        Broadcasts.idle();

        // The order is A4:01, A4:02 at 51, A4:02 at 51.5 and A4:03; A4:04 never appears.
        assertEquals(4, broadcasts.weights.size());
        assertEquals("A4:01", broadcasts.weights.get(0).getString("mac"));
        assertEquals("A4:02", broadcasts.weights.get(1).getString("mac"));
        assertEquals(51.5, broadcasts.weights.get(2).getDoubleValue("weight"), 0);
        assertEquals("A4:03", broadcasts.weights.get(3).getString("mac"));
    }

    @Test
    public void aNewScanRestartsTheTimeout() {
        ble.searchDevice(2);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Restarting at 10 s moves the deadline to 25 s in total, so nothing arrives by 20 s and
        // one false arrives at 25 s.
        ble.searchDevice(2);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(broadcasts.connects.isEmpty());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(false), broadcasts.connects);
    }

    @Test
    public void theScaleIsToldTheUnit() {
        int[] units = {2, 3, 1, 0};
        // The same 60 reading each time: unit 2 keeps it, unit 3 doubles it to 120, and units 1
        // and 0 divide it by the same factor, giving about 132.28.
        double[] shown = {60, 120, 60 / 0.4535923898220062, 60 / 0.4535923898220062};
        for (int i = 0; i < units.length; i++) {
            ble.searchDevice(units[i]);
            scale.stepOn("UNIT:01", "Scale", 60, 0);
            Broadcasts.idle();
            assertEquals(shown[i], broadcasts.weights.get(i).getDoubleValue("weight"), 1e-9);
            assertEquals(units[i], broadcasts.weights.get(i).getIntValue("unit"));
        }
    }

    @Test
    public void stopKeepsTheLinkWhileDisconnectDropsItAndRescans() {
        scale.stepOn("A5:01", "Scale", 80, 500);
        ble.searchDevice(2);
        scale.stepOn("A5:01", "Scale", 80.5, 500);
        // stopSearchDevice(false) ends scanning with isConnecting false; the stored 80 still
        // arrives as the second weight.
        ble.stopSearchDevice(false);
        assertFalse(ble.isConnecting());
        Broadcasts.idle();
        assertEquals(80, broadcasts.weights.get(1).getDoubleValue("weight"), 0);

        ble.stopSearchDevice(false);
        scale.stepOn("A5:02", "Scale", 82, 500);
        ble.searchDevice(2);
        scale.stepOn("A5:02", "Scale", 82.5, 500);
        // disconnectDevice drops the link but leaves LFBle scanning, and stopSearchDevice(true)
        // below keeps isConnecting true.
        ble.disconnectDevice();
        assertTrue(ble.isConnecting());
        scale.stepOn("A5:03", "Scale", 83, 500);
        ble.stopSearchDevice(true);
        assertTrue(ble.isConnecting());
        Broadcasts.idle();
        // Not scanning, the scale kept the 82 kg reading; the dropped link never got it.
        assertEquals(4, broadcasts.weights.size());
    }

    @Test
    public void afterUnbindingADisconnectDoesNotRescan() {
        ble.searchDevice(2);
        // Unbinding ends the scan, and a full 15 s timeout afterwards starts no new one.
        ble.unBindDevice();
        assertFalse(ble.isConnecting());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertFalse(ble.isConnecting());

        ble.searchDevice(2);
        // After notSearchLfDevice on the manager, disconnectDevice leaves isConnecting false
        // instead of rescanning.
        LFScaleManager.getInstance().notSearchLfDevice();
        ble.disconnectDevice();
        assertFalse(ble.isConnecting());
    }
}
