/*
 * Asks the user to confirm before going on; the listener (the target fragment) hears the answer.
 */
package com.brivitra.clinical.securechat.core;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Unlike the other dialogs here, this one finds its listener through getTargetFragment instead of
 * a field. The answer therefore still reaches the caller after the dialog is recreated, provided
 * the caller set a target fragment that implements Listener.
 */
public class ConfirmationDialog extends DialogFragment {
    public interface Listener {
        void onConfirmed(ConfirmationDialog dialog);

        void onCancelled(ConfirmationDialog dialog);
    }

    /**
     * The keys "confirm" and "cancel" must match the ones onCreateDialog reads. Because the method
     * is protected, only subclasses or classes in this package can build the arguments.
     */
    protected static Bundle createArguments(String title, String message, String confirm, String cancel) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("confirm", confirm);
        args.putString("cancel", cancel);
        return args;
    }

    /**
     * The listener is looked up on each click rather than stored. It is null when no target is set
     * or the target is not a Listener, and then the buttons only close the dialog.
     */
    private Listener getListener() {
        return getTargetFragment() instanceof Listener ? (Listener) getTargetFragment() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // requireContext throws if the fragment is not attached, so the dialog can only be built
        // while it is attached.
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("confirm"), (dialog, which) -> {
                    if (getListener() != null) {
                        getListener().onConfirmed(this);
                    }
                })
                .setNegativeButton(args.getString("cancel"), (dialog, which) -> {
                    if (getListener() != null) {
                        getListener().onCancelled(this);
                    }
                })
                .create();
    }
}
