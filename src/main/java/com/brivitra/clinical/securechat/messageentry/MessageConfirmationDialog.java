/*
 * A confirmation about a message about to be sent: it keeps the message's text and priority, so
 * the send goes on with them once confirmed.
 */
package com.brivitra.clinical.securechat.messageentry;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.securechat.core.ConfirmationDialog;
import com.brivitra.clinical.securechat.services.MessagePriority;

public class MessageConfirmationDialog extends ConfirmationDialog {
    protected static void show(MessageConfirmationDialog dialog, Fragment target, String title, String message,
                               String confirm, String cancel, String messageText, MessagePriority priority) {
        Bundle args = createArguments(title, message, confirm, cancel);
        args.putString("messageText", messageText);
        args.putSerializable("messagePriority", priority);
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);
        dialog.show(target.getParentFragmentManager(), dialog.getClass().getName());
    }

    public String getMessageText() {
        return getArguments().getString("messageText");
    }

    public MessagePriority getMessagePriority() {
        return (MessagePriority) getArguments().getSerializable("messagePriority");
    }
}
