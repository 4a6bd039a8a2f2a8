/*
 * Dialogs the orders screens build: a yes/no confirmation of a message.
 */
package com.brivitra.clinical.orders.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogFactory {
    private DialogFactory() {
    }

    /** Built, not shown; the caller shows it when it needs the answer. */
    public static AlertDialog createConfirmDialog(Context context, DialogInterface.OnClickListener onConfirm,
                                                  DialogInterface.OnClickListener onCancel, int messageId) {
        return new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.yes, onConfirm)
                .setNegativeButton(android.R.string.no, onCancel)
                .create();
    }

    /** An error message with OK (and Cancel when a cancel listener is given); built, not shown. */
    public static AlertDialog createErrorDialog(Context context, DialogInterface.OnClickListener onOk,
                                                DialogInterface.OnClickListener onCancel, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, onOk);
        if (onCancel != null) {
            builder.setNegativeButton(android.R.string.cancel, onCancel);
        }
        return builder.create();
    }
}
