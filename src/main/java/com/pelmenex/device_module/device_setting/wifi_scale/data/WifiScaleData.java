/*
 * A process-wide uploader. getInstance hands out one lazily made object, and uploadScaleData reads
 * the server address from the preferences, turns the record into JSON and posts it on a new
 * thread.
 */
package com.pelmenex.device_module.device_setting.wifi_scale.data;

import com.pelmenex.device_module.common.sql.weight.TB_Weight;
import com.pelmenex.device_module.common.utils.ContextUtil;
import com.pelmenex.device_module.common.utils.JsonUtils;
import com.pelmenex.device_module.common.utils.PrefUtil;
import com.socks.library.KLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends archived weights to the health server.
 */
public class WifiScaleData {
    /** The preference that holds the health server's address for weight records. */
    public static final String KEY_SERVER_URL = "health_server_url";

    private static WifiScaleData instance;

    /**
     * synchronized so that two first callers cannot make two instances.
     */
    public static synchronized WifiScaleData getInstance() {
        if (instance == null)
            instance = new WifiScaleData();
        return instance;
    }

    /**
     * POSTs the record as JSON off the main thread. A failure is logged, never thrown.
     */
    public void uploadScaleData(TB_Weight weight) {
        // The address and body are read on the calling thread, so changes made to the record after
        // this call are not sent.
        final String url = PrefUtil.getString(ContextUtil.app, KEY_SERVER_URL);
        final byte[] body = JsonUtils.toJson(weight).getBytes(StandardCharsets.UTF_8);
        // Each call starts a new thread, so several uploads run in no set order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing address makes this throw; the catch below logs it like any network
                    // failure.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    // getResponseCode waits for the server's answer, which is only logged.
                    KLog.i("weight upload: HTTP " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    KLog.e("weight upload failed: " + e);
                }
            }
        }).start();
    }
}
