/*
 * The Application that runs first in the process. It stores itself in app, starts LitePal and then
 * the scale link, so later code can reach the context, the database and the scale through statics.
 */
package com.pelmenex.device_module.common.utils;

import android.app.Application;
import android.preference.PreferenceManager;

import com.pelmenex.device_module.device_setting.ble_scale.LFScaleManager;

import org.litepal.LitePal;

/**
 * The app's Application: opens the database and hands the context to the scale link.
 */
public class ContextUtil extends Application {
    /** The logged-in user's uid, as sign-in leaves it in the default preferences. */
    public static final String KEY_LUID = "luid";

    public static ContextUtil app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other setup so that code they run can already use app.
        app = this;
        LitePal.initialize(this);
        LFScaleManager.getInstance().initLFBle(this);
    }

    /** 0 when nobody is logged in. */
    public static long getLUID() {
        return PreferenceManager.getDefaultSharedPreferences(app).getLong(KEY_LUID, 0);
    }
}
