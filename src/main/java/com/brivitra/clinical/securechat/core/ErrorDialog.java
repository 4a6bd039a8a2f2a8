/*
 * A chat error the user can only acknowledge (title, message, one button); the listener hears
 * when it is dismissed.
 */
package com.brivitra.clinical.securechat.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ErrorDialog extends DialogFragment {
    public interface ErrorDialogListener {
        void onDismiss(ErrorDialog dialog);
    }

    private ErrorDialogListener listener;

    public static Bundle createArguments(String title, String message, String button) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button", button);
        return args;
    }

    public void setListener(ErrorDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Setting the dialog not cancelable blocks back and outside touches, which leaves the
        // single button as the user's only way to close it.
        setCancelable(false);
        // The button has no click handler because any AlertDialog button click dismisses the
        // dialog, and that dismissal reaches onDismiss below.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("button"), null)
                .create();
    }

    /**
     * This runs for every dismissal, whether from the button or from a dismiss call in code. The
     * super call comes first, so the fragment finishes its own dismissal before the listener hears
     * of it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
