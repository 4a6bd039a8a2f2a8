/*
 * Builds an alert dialog from stored arguments: a message and a positive button, plus an optional
 * title and negative button. It then routes the user's choice to the receiver that should handle
 * it. The static factories pack the texts into a Bundle saved through setSecureArguments, and
 * onCreateDialog reads them back. Button presses and cancels call onPositiveAction or
 * onNegativeAction, which subclasses can override.
 */
package com.brivitra.clinical.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.clinical.components.ComponentLayouts;
import com.brivitra.haiku.android.text.TextHelper;

public class MessageDialog extends NavigationAwareDialog {
    public static final String CLASS_NAME = MessageDialog.class.getName();

    /**
     * The title and negative text are stored only when non-empty, and onCreateDialog tests these
     * keys with containsKey. An empty title therefore gives no title view and an empty negative
     * text gives no negative button, while the message and positive text are always stored.
     */
    public static Bundle buildArguments(String title, String message, String positive, String negative, boolean cancellableOnExteriorTouch) {
        Bundle args = new Bundle();
        if (!TextHelper.isNullOrEmpty(title)) args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        args.putString("POSITIVE", positive);
        if (!TextHelper.isNullOrEmpty(negative)) args.putString("NEGATIVE", negative);
        args.putBoolean("cancelOnTouch", cancellableOnExteriorTouch);
        return args;
    }

    /**
     * Not cancellable by touching outside the dialog.
     */
    public static MessageDialog newDialog(String title, String message, String positive, String negative) {
        return newDialogCancellable(title, message, positive, negative, false);
    }

    public static MessageDialog newDialogCancellable(String title, String message, String positive, String negative, boolean cancellableOnExteriorTouch) {
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setSecureArguments(buildArguments(title, message, positive, negative, cancellableOnExteriorTouch));
        return messageDialog;
    }

    /**
     * Delivers the result to exactly one receiver, in this order: the target fragment with
     * RESULT_CANCELED, else a parent fragment that is a DialogResultListener, else a host activity
     * that is one. If none of these applies, nothing happens.
     */
    protected void onNegativeAction() {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        } else if (getParentFragment() != null && getParentFragment() instanceof DialogResultListener) {
            ((DialogResultListener) getParentFragment()).onCancelled(getTag());
        } else if (getHostActivity() != null && getHostActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getHostActivity()).onCancelled(getTag());
        }
    }

    /**
     * Uses the same order as onNegativeAction but delivers RESULT_OK or onConfirmed.
     */
    protected void onPositiveAction() {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        } else if (getParentFragment() != null && getParentFragment() instanceof DialogResultListener) {
            ((DialogResultListener) getParentFragment()).onConfirmed(getTag());
        } else if (getHostActivity() != null && getHostActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getHostActivity()).onConfirmed(getTag());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or an allowed outside touch counts as a negative answer.
        onNegativeAction();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setPositiveButton(getSecureArguments().getString("POSITIVE"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositiveAction();
            }
        }).setMessage(getSecureArguments().getString("MESSAGE"));

        if (getSecureArguments().containsKey("TITLE")) {
            TextView titleTextView = (TextView) LayoutInflater.from(getHostActivity()).inflate(ComponentLayouts.dialog_title, null);
            // Converts 24 dp to pixels for the current screen, for example 48 px at a density of
            // 2.0. The bottom padding stays at zero.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            titleTextView.setPadding(padding, padding, padding, 0);
            titleTextView.setText(getSecureArguments().getString("TITLE"));
            builder.setCustomTitle(titleTextView);
        }

        if (getSecureArguments().containsKey("NEGATIVE")) {
            builder.setNegativeButton(getSecureArguments().getString("NEGATIVE"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeAction();
                }
            });
        }
        Dialog dialog = builder.create();
        // Applies the flag stored by buildArguments.
        dialog.setCanceledOnTouchOutside(getSecureArguments().getBoolean("cancelOnTouch"));
        return dialog;
    }
}
