/*
 * The composer's two-button question: a quick note to save without recipients (SaveWarning) or
 * typed text to leave (ConfirmLeave). The first button answers onConfirmSend (send it anyway) or
 * onLeaveConfirmed (the composer stays), the second onConfirmDialogCancelled or onLeaveCancelled
 * (the composer leaves).
 */
package com.brivitra.inbasket.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

public class ConfirmationDialog extends BaseDialogFragment<ConfirmationDialog.ConfirmationDialogListener> {
    /**
     * Argument keys; everything the dialog shows or decides is read back from its arguments, so a
     * fragment rebuilt from them behaves the same.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String PRIMARY = "primary";
    private static final String SECONDARY = "secondary";
    private static final String TYPE = "type";

    /**
     * Picks which pair of listener methods answer calls for each button.
     */
    public enum DialogType {
        SaveWarning, ConfirmLeave
    }

    public interface ConfirmationDialogListener {
        void onConfirmSend(ConfirmationDialog dialog);

        void onConfirmDialogCancelled(ConfirmationDialog dialog);

        void onLeaveConfirmed(ConfirmationDialog dialog);

        void onLeaveCancelled(ConfirmationDialog dialog);
    }

    /**
     * A null title leaves the dialog without one. A null type is treated as ConfirmLeave by
     * answer, yet onCancel then sends answer(false), so a cancel calls onLeaveCancelled.
     */
    public static Bundle createArguments(String title, String message, String primaryButton, String secondaryButton, DialogType type) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(PRIMARY, primaryButton);
        args.putString(SECONDARY, secondaryButton);
        args.putSerializable(TYPE, type);
        return args;
    }

    private DialogType getType() {
        // Assumes the arguments were set from createArguments; without them getArguments returns
        // null.
        return (DialogType) getArguments().getSerializable(TYPE);
    }

    private ConfirmationDialogListener getListener() {
        // The listener is optional: when none is found, answer drops the answer and nothing is
        // called.
        return ActivityServiceLocator.find(this, ConfirmationDialogListener.class, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (args.getString(TITLE) != null) {
            builder.setTitle(args.getString(TITLE));
        }
        builder.setMessage(args.getString(MESSAGE));
        // Both buttons go through answer, which maps the type and the pressed button to one
        // listener call.
        builder.setPositiveButton(args.getString(PRIMARY), (dialog, which) -> answer(true));
        builder.setNegativeButton(args.getString(SECONDARY), (dialog, which) -> answer(false));
        return builder.create();
    }

    /** A dismissed question changes nothing: the quick note is not sent, the typed text stays. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Example: ConfirmLeave gives answer(true) and so onLeaveConfirmed; SaveWarning gives
        // answer(false) and so onConfirmDialogCancelled.
        answer(getType() == DialogType.ConfirmLeave);
    }

    /**
     * The listener is looked up on each answer rather than kept in a field.
     */
    private void answer(boolean primary) {
        ConfirmationDialogListener listener = getListener();
        if (listener == null) {
            return;
        }
        if (getType() == DialogType.SaveWarning) {
            if (primary) {
                listener.onConfirmSend(this);
            } else {
                listener.onConfirmDialogCancelled(this);
            }
        } else if (primary) {
            listener.onLeaveConfirmed(this);
        } else {
            listener.onLeaveCancelled(this);
        }
    }
}
