/*
 * An in-basket alert with a title, a message and the buttons the server's alert offers (OK only);
 * its button dismisses it and tells the listener (ComposeDialogListener.onDismissAction), a cancel
 * tells onCancelAction.
 */
package com.brivitra.inbasket.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.model.Alertable;

public class AlertMessageDialog extends AlertDialogFragment<ComposeDialogListener> {
    private static final String BUTTONS = "AlertMessageDialog.buttons";

    public static AlertMessageDialog newInstance() {
        return new AlertMessageDialog();
    }

    public static Bundle createArguments(String title, String message, Alertable.AlertButtons buttons, boolean hasCloseButton) {
        Bundle args = buildArguments(title, message, hasCloseButton);
        args.putSerializable(BUTTONS, buttons);
        return args;
    }

    private ComposeDialogListener getListener() {
        return ActivityServiceLocator.find(this, ComposeDialogListener.class, false);
    }

    @Override
    protected void addButtons(AlertDialog.Builder builder) {
        // OKOnly is the one set of buttons an alert offers.
        builder.setPositiveButton(StringIds.ok, (dialog, which) -> {
            ComposeDialogListener listener = getListener();
            if (listener != null) {
                listener.onDismissAction();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ComposeDialogListener listener = getListener();
        if (listener != null) {
            listener.onCancelAction();
        }
    }
}
