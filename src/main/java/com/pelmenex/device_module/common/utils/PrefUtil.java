/*
 * Reads a string setting by key from the app's default preferences, the same store that getLUID
 * and WifiScaleData's server address use.
 */
package com.pelmenex.device_module.common.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class PrefUtil {

    /** Null when unset. */
    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
