/*
 * Checks that archiving a raw reading uploads it to the URL stored under
 * WifiScaleData.KEY_SERVER_URL. A local HttpServer collects request bodies in a queue. The test
 * moves 79.6 kg from uid 1's raw readings to member uid 2 and expects a JSON record carrying that
 * uid and weight.
 */
package com.pelmenex.device_module.device_setting.wifi_scale.data;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.pelmenex.ble_module.pelmenex.bean.LFWeightData;
import com.pelmenex.device_module.common.sql.weight.TB_WeightUser;
import com.pelmenex.device_module.common.utils.ContextUtil;
import com.pelmenex.device_module.common.utils.JsonUtils;
import com.pelmenex.device_module.device_setting.ble_scale.LFScaleManager;
import com.pelmenex.lib_common.date.DateUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WifiScaleDataTest {

    @Test
    public void anArchivedReadingIsUploadedToTheHealthServer() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which getAddress reads back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/weight", exchange -> {
            // The handler runs on the server's thread, so the body is handed to the test thread
            // through the blocking queue.
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Length -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(ContextUtil.app).edit().putString(WifiScaleData.KEY_SERVER_URL,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/weight").apply();
            JsonUtils.fromJson("{\"uid\":2,\"birthday\":\"1990-05-01\",\"height\":180,\"gender\":1}", TB_WeightUser.class).save();
            LFScaleManager.getInstance().saveOneWeightToRaw(1, new LFWeightData("AA:01", "Scale", 79.6, "2026-12-01 08:00:00", 2, 500));
            LFScaleManager.getInstance().saveWeightRawTbToTb(1, 2, (int) DateUtil.valueOf("2026-12-01 08:00:00").getUnixTimestamp());

            // poll waits up to ten seconds because the upload need not be finished when
            // saveWeightRawTbToTb returns.
            JsonObject record = JsonUtils.fromJson(received.poll(10, TimeUnit.SECONDS), JsonObject.class);
            assertEquals(2, record.get("uid").getAsLong());
            assertEquals(79.6f, record.get("weight").getAsFloat(), 0);
        } finally {
            // Stopped in finally with no delay, so a failed check still frees the port.
            server.stop(0);
        }
    }
}
