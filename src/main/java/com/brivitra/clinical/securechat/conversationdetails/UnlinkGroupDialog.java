/*
 * Asks the user to confirm unlinking a named group and reports confirm or cancel through a
 * ConfirmDialogFragment.Listener. The group name comes from the GroupName argument and is
 * formatted into the title. It is a framework DialogFragment, so it must be shown through the
 * framework fragment manager.
 */
package com.brivitra.clinical.securechat.conversationdetails;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brivitra.clinical.securechat.StringIds;

public class UnlinkGroupDialog extends DialogFragment {
    /**
     * Kept only in this field and not saved with the fragment, so the host must set it again after
     * recreation.
     */
    private ConfirmDialogFragment.Listener listener;

    public void setListener(ConfirmDialogFragment.Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without arguments the title is formatted with an empty name.
        String warningText = "";
        if(getArguments() != null){
            warningText = getArguments().getString("GroupName");
        }

        // The negative button carries confirm and the neutral button carries cancel, matching
        // ConfirmDialogFragment; each does nothing without a listener.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(StringIds.unlink_group_dialog_title,warningText))
                .setMessage(getResources().getString(StringIds.unlink_group_dialog_message))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(StringIds.unlink_group_dialog_confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null)
                        {
                            listener.onConfirm();

                        }

                    }
                })
                .setNeutralButton(getResources().getString(StringIds.unlink_group_dialog_cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(listener != null)
                        {
                            listener.onCancel();

                        }
                    }
                })
                .create();

        return alertDialog;
    }

}
