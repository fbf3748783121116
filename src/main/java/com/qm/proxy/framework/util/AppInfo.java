/*
 * Reads the host app's display label through the activity that WDSdk currently holds.
 */
package com.qm.proxy.framework.util;

import android.content.Context;

import com.qm.proxy.openapi.WDSdk;

/**
 * Facts about the app that hosts the SDK.
 */
public class AppInfo {

    /**
     * The app's label, or "" before the SDK has an activity.
     */
    public static String getAppName() {
        Context ctx = WDSdk.getInstance().getActivity();
        if (ctx == null) {
            return "";
        }
        // loadLabel falls back to the package name when the app declares no label.
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }
}
