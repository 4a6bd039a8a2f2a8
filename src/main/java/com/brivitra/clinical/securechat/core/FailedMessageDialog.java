/*
 * Asks what to do with a message whose send failed: send it again or delete it.
 */
package com.brivitra.clinical.securechat.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class FailedMessageDialog extends DialogFragment {
    public interface Listener {
        void onResend(FailedMessageDialog dialog);

        void onDelete(FailedMessageDialog dialog);
    }

    /**
     * This field is not saved with the fragment, so after recreation it stays null until
     * setListener is called again.
     */
    private Listener listener;

    /**
     * The arguments run title, delete text, message, resend text, which is not the order the
     * dialog shows them. Mixing up the two button texts would swap the labels without swapping the
     * actions.
     */
    public static Bundle createArguments(String title, String deleteText, String message, String resendText) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("delete", deleteText);
        args.putString("message", message);
        args.putString("resend", resendText);
        return args;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Resend is the positive button and delete the negative one. Closing with back or an
        // outside touch calls neither method.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("resend"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onResend(this);
                    }
                })
                .setNegativeButton(args.getString("delete"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onDelete(this);
                    }
                })
                .create();
    }
}
