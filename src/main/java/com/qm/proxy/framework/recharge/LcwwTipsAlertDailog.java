/*
 * Only a namespace for the callback interface used by the tips dialog's single button.
 */
package com.qm.proxy.framework.recharge;

/**
 * The tips dialog made by LcwwSdkGameDialogHelper.createTipsDialog; holds its button callback.
 */
public class LcwwTipsAlertDailog {

    public interface TipsDialogListener {
        void onclick();
    }
}
