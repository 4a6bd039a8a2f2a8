/*
 * Shows a cancelable alert with a title, a message and two buttons, and reports the user's choice
 * to an optional Listener. The message falls back to a default string when it is null or empty,
 * and it is read only when the dialog is built. The listener is read at click time, so a click
 * with no listener set does nothing.
 */
package com.brivitra.clinical.securechat.conversationdetails;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.haiku.android.text.TextHelper;

public class ConfirmDialogFragment extends DialogFragment {

    private String message = null;
    private Listener listener;

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String aMessage;
        // Both a null and an empty message select the default resource string.
        if(TextHelper.isEmptyText(message)) {
            aMessage = getResources().getString(StringIds.confirm_dialog_default_message);
        } else {
            aMessage = message;
        }

        // The negative button carries confirm and the neutral button carries cancel; the standard
        // alert buttons also close the dialog after their handler runs.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(StringIds.confirm_dialog_title))
                .setMessage(aMessage)
                .setCancelable(true)
                .setNegativeButton(getResources().getString(StringIds.confirm_dialog_confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(listener != null)
                        {
                            listener.onConfirm();

                        }

                    }
                })
                .setNeutralButton(getResources().getString(StringIds.confirm_dialog_cancel_button), new DialogInterface.OnClickListener() {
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

    /**
     * Callback pair shared by this fragment and UnlinkGroupDialog.
     */
    public interface Listener {
        void onConfirm();
        void onCancel();
    }
}
