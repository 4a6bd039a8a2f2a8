/*
 * Shows a screen's messages as a simple dialog with an OK button, one at a time: a new message
 * replaces the one still showing; a confirmation asks OK or Cancel. The application keeps one for
 * messages it must show over the current activity.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDisplay {
    private AlertDialog dialog;

    public void showMessage(Activity activity, String message) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showDialog(Activity activity, String title, String message) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Asks to confirm: OK runs the confirm listener, Cancel the cancel listener.
     */
    public void showConfirmation(Context context, DialogInterface.OnClickListener confirmListener,
                                 DialogInterface.OnClickListener cancelListener, String message, String title) {
        dismiss();
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }

    public boolean isShowingMessage() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
