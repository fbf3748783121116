/*
 * Two static entry points for the recharge flow that show and close the single loading dialog kept
 * by ProgressBarUtil.
 */
package com.qm.proxy.framework.recharge;

import android.app.Activity;

import com.qm.proxy.framework.util.ProgressBarUtil;

/**
 * The loading dialog shown while an order is fetched; it is the shared one of ProgressBarUtil.
 */
public class AppProgressDialog {

    public static void showSecDialog(Activity activity) {
        ProgressBarUtil.showProgressBar(activity);
    }

    public static void closeSecDialog() {
        // Passing null is enough here, because hideProgressBar ignores its argument.
        ProgressBarUtil.hideProgressBar(null);
    }
}
