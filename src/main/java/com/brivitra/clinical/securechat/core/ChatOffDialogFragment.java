/*
 * Asks whether to turn chat off; the listener hears the choice (turn off, or keep it on).
 */
package com.brivitra.clinical.securechat.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * The listener lives only in this field and is not saved with the fragment, so a recreated
 * instance has none until setListener is called again; without one, a button press only closes the
 * dialog.
 */
public class ChatOffDialogFragment extends DialogFragment {
    public interface Listener {
        void onChatOff(ChatOffDialogFragment dialog);

        void onChatOn(ChatOffDialogFragment dialog);
    }

    private Listener listener;

    /**
     * Packs the four texts under the keys that onCreateDialog reads back. Pass the result to
     * setArguments before showing the dialog, because onCreateDialog reads getArguments()
     * directly.
     */
    public static Bundle createArguments(String title, String message, String positive, String negative) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        return args;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onChatOff(this);
                    }
                })
                .setNegativeButton(args.getString("negative"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onChatOn(this);
                    }
                })
                .create();
    }
}
