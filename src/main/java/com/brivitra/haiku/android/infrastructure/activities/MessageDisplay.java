/*
 * Shows a screen's messages as a simple dialog with an OK button, one at a time: a new message
 * replaces the one still showing; a confirmation asks OK or Cancel (or the given labels). The
 * application keeps one for messages it must show over the current activity. Short notices show
 * as toasts.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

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

    /**
     * Asks to confirm with the given button labels: the positive one runs the confirm listener,
     * the negative one the cancel listener.
     */
    public void showConfirm(Activity activity, DialogInterface.OnClickListener confirmListener,
                            DialogInterface.OnClickListener cancelListener, String title, String message,
                            String confirmLabel, String cancelLabel) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmLabel, confirmListener)
                .setNegativeButton(cancelLabel, cancelListener)
                .show();
    }

    /**
     * Explains why a permission is asked for; OK runs the listener that asks for it.
     */
    public void showPermissionRationale(Activity activity, DialogInterface.OnClickListener okListener, String title, String message) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    public void showToast(Activity activity, String message, int duration) {
        Toast.makeText(activity, message, duration).show();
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
