/*
 * A lazily created singleton that reads and writes single string values; each call opens the named
 * preferences file with the mode given.
 */
package com.qm.proxy.framework.util;

import android.content.Context;

/**
 * String values in a named SharedPreferences file.
 */
public class SharedPreferencesHelper {

    private static SharedPreferencesHelper instance;

    public static synchronized SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    public String getCommonPreferences(Context ctx, int mode, String file, String key, String defaultValue) {
        return ctx.getSharedPreferences(file, mode).getString(key, defaultValue);
    }

    public void setCommonPreferences(Context ctx, int mode, String file, String key, String value) {
        // commit writes synchronously, blocking the calling thread until the value is stored, and
        // its boolean result is dropped.
        ctx.getSharedPreferences(file, mode).edit().putString(key, value).commit();
    }
}
