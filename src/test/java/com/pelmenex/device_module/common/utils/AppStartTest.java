/*
 * Checks, under Robolectric, that starting the app stores the running application in
 * ContextUtil.app and that the LFBle singleton can then start a scan: after unBindDevice it is not
 * connecting, and searchDevice(2) puts it into the connecting state.
 */
package com.pelmenex.device_module.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelmenex.ble_module.pelmenex.bluetooth.LFBle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startCreatesTheAppAndHandsItsContextToTheScaleLink() {
        assertSame(ContextUtil.app, RuntimeEnvironment.getApplication());
        LFBle.getInstance().unBindDevice();
        assertFalse(LFBle.getInstance().isConnecting());
        LFBle.getInstance().searchDevice(2);
        assertTrue(LFBle.getInstance().isConnecting());
    }
}
