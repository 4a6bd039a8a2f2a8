/*
 * The dialog that asks whether to leave the compose path. Confirming tells the listener the search
 * is completed; cancelling or dismissing it tells it the search is canceled.
 */
package com.brivitra.clinical.securechat.conversationbuilder.usersearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brivitra.clinical.securechat.StringIds;

public class UserSearchFragment extends DialogFragment {

    public interface UserSearchListener {
        void onSearchCompleted();

        void onSearchCanceled();
    }

    /**
     * Set only through setUserSearchListener. Each callback checks it for null, so a dialog with
     * no listener just closes.
     */
    private UserSearchListener listener;

    public void setUserSearchListener(UserSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringIds.confirm_dialog_title)
                .setMessage(StringIds.confirm_dialog_default_message)
                .setPositiveButton(StringIds.confirm_dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming reports the search completed. The dialog dismisses itself
                        // after the click.
                        if (listener != null) listener.onSearchCompleted();
                    }
                })
                .setNegativeButton(StringIds.confirm_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Cancel button dismisses rather than cancels, so onCancel below does
                        // not also run and the listener hears onSearchCanceled once.
                        if (listener != null) listener.onSearchCanceled();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the dialog is cancelled without a button, such as by Back, so this path
        // also reports cancellation.
        super.onCancel(dialog);
        if (listener != null) listener.onSearchCanceled();
    }
}
