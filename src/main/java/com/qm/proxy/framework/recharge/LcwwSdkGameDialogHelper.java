/*
 * Builds a one-button AlertDialog over the game, shows it at once and returns it, so the caller
 * can keep it or close it later.
 */
package com.qm.proxy.framework.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs the SDK shows over the game.
 */
public class LcwwSdkGameDialogHelper {

    /**
     * Shows a message with one button; the button closes the dialog and then calls onclick().
     */
    public static AlertDialog createTipsDialog(Context ctx, String message, String buttonText,
            final LcwwTipsAlertDailog.TipsDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed first, so the dialog is already closed when the listener runs;
                        // a null listener just closes it.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onclick();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
