/*
 * Looks up SDK settings by key, loading the properties file from the activity's assets once and
 * keeping it for every later lookup.
 */
package com.qm.util.base;

import android.content.Context;

import com.qm.proxy.openapi.WDSdk;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings: key=value lines of assets/lwsdk_config.properties, read through the SDK's
 * activity the first time a value is asked for after the SDK has one.
 */
public class PlatformConfig {
    public static final String CONFIG_FILE = "lwsdk_config.properties";
    private static PlatformConfig instance;
    private Properties data;

    public static synchronized PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    public synchronized String getData(String key, String defaultValue) {
        if (data == null) {
            Context ctx = WDSdk.getInstance().getActivity();
            // Before WDSdk.init has stored an activity, the default is returned and nothing is
            // cached, so a later call tries the file again.
            if (ctx == null) {
                return defaultValue;
            }
            // data is set before loading, so a missing or unreadable file is never retried; every
            // key then gets its default.
            data = new Properties();
            try (InputStream in = ctx.getAssets().open(CONFIG_FILE)) {
                data.load(in);
            } catch (Exception e) {
                LWLogUtil.e("PlatformConfig: " + CONFIG_FILE + " not read: " + e);
            }
        }
        // Both values and defaults are trimmed, so a line "LW_CP_EXIT_GAME=true " still reads as
        // "true".
        return data.getProperty(key, defaultValue).trim();
    }
}
