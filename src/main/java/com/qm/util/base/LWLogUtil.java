/*
 * Thin wrappers over android.util.Log at debug, error and info level; the one-argument forms use
 * the shared tag and the two-argument forms use the caller's tag.
 */
package com.qm.util.base;

import android.util.Log;

/**
 * The SDK's log, written to android's Log under one tag.
 */
public class LWLogUtil {
    /**
     * Tests read the SDK's log lines back by this tag.
     */
    private static final String TAG = "LWSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
