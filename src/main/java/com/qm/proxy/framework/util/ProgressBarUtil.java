/*
 * Keeps at most one loading dialog in a static field and changes it only inside runnables given to
 * WDSdk.runOnMainThread, so show and hide take effect in the order those runnables run. A show is
 * ignored while a dialog is already showing, and a hide always leaves the field null.
 */
package com.qm.proxy.framework.util;

import android.app.Activity;

import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.view.ProgressDialog;

/**
 * One shared loading dialog (com.qm.sdk.view.ProgressDialog) over an activity. Hiding when
 * nothing is shown does nothing.
 */
public class ProgressBarUtil {

    /**
     * Non-null from a show until the next hide runs; touched only inside the runnables below.
     */
    private static ProgressDialog dialog = null;

    public static void showProgressBar(final Activity activity) {
        if (activity == null) {
            return;
        }
        WDSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                // A finishing activity cannot host a new window, so no dialog is created for it.
                if (activity.isFinishing()) {
                    return;
                }
                dialog = ProgressDialog.createDialog(activity);
                dialog.show();
            }
        });
    }

    public static void hideProgressBar(Activity activity) {
        WDSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    // dismiss can throw when the dialog's activity window is already gone; the
                    // field is cleared either way.
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog = null;
                }
            }
        });
    }
}
