/*
 * Shows a cancelable alert dialog and reports which button was pressed to the attached activity,
 * passing back the NavigationEvent given at creation. newInstance stores the event in the secure
 * arguments, and onAttach captures the activity as the listener. onCreateDialog reads the event
 * back and wires both buttons to it.
 */
package com.brivitra.haiku.android.mediacapture;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

/**
 * A confirmation dialog that reports the user's choice to the host activity.
 */
public class ConfirmDialogFragment extends BaseDialogFragment {

    public interface ConfirmListener {
        public void onConfirm(NavigationEvent navigationEvent);

        public void onDecline(NavigationEvent navigationEvent);
    }

    /**
     * Set in onAttach; the click handlers check it for null before calling it.
     */
    private ConfirmListener host;

    public static ConfirmDialogFragment newInstance() {
        // Creates a dialog with no event, so the listener receives null from either button.
        return newInstance(null);
    }

    public static ConfirmDialogFragment newInstance(NavigationEvent navigationEvent) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle b = new Bundle();
        // The event is stored even when null, and onCreateDialog reads it back under the same key.
        b.putSerializable("NavigationEvent", navigationEvent);
        fragment.setSecureArguments(b);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The hosting activity must implement ConfirmListener; otherwise this cast throws
        // ClassCastException at attach time.
        host = (ConfirmListener) activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Read once and captured by both click handlers, so each button reports the same event.
        final NavigationEvent navigationEvent = getSecureArguments() != null ? (NavigationEvent) getSecureArguments().getSerializable("NavigationEvent") : null;

        builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(true).setMessage(StringIds.confirmDialogMessage)
                .setPositiveButton(StringIds.confirmDialogPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host != null) {
                            host.onConfirm(navigationEvent);
                        }
                    }
                })
                .setNegativeButton(StringIds.confirmDialogNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host != null) {
                            host.onDecline(navigationEvent);
                        }
                    }
                });
        return builder.create();
    }
}
