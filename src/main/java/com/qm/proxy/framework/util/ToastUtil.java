/*
 * Both methods drop the request when the context is null; otherwise they build and show the toast
 * inside a runnable given to WDSdk.runOnMainThread. showMessage takes a string resource id instead
 * of text.
 */
package com.qm.proxy.framework.util;

import android.content.Context;
import android.widget.Toast;

import com.qm.proxy.openapi.WDSdk;

/**
 * Short toasts, shown on the main thread whichever thread asks.
 */
public class ToastUtil {

    public static void showToast(final Context ctx, final String message) {
        if (ctx == null) {
            return;
        }
        WDSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The context captured by the runnable is used when the runnable runs, not when
                // showToast is called.
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessage(final Context ctx, final int resId) {
        if (ctx == null) {
            return;
        }
        WDSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
