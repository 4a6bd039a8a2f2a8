/*
 * Lets the user choose a message's priority (important or urgent); the listener (the target
 * fragment) hears the choice or the cancel.
 */
package com.brivitra.clinical.securechat.messageentry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.services.MessagePriority;

/**
 * Takes no arguments; the two choices are fixed, and the listener is the target fragment, looked
 * up again on each use.
 */
public class PrioritySelectionDialog extends DialogFragment {
    public interface Listener {
        void onPrioritySelected(PrioritySelectionDialog dialog, MessagePriority priority);

        void onPriorityDialogCancelled(PrioritySelectionDialog dialog);
    }

    /**
     * The order must match the names built in onCreateDialog: index 0 is Important, 1 is Urgent.
     * Normal is not offered.
     */
    private static final MessagePriority[] CHOICES = {MessagePriority.Important, MessagePriority.Urgent};

    public static void show(Fragment target) {
        PrioritySelectionDialog dialog = new PrioritySelectionDialog();
        dialog.setTargetFragment(target, 0);
        dialog.show(target.getParentFragmentManager(), PrioritySelectionDialog.class.getName());
    }

    private Listener getListener() {
        return getTargetFragment() instanceof Listener ? (Listener) getTargetFragment() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Tapping the second name gives which = 1, and CHOICES[1] is Urgent.
        String[] names = {getString(StringIds.priority_important), getString(StringIds.priority_urgent)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringIds.priority_dialog_title)
                .setItems(names, (dialog, which) -> {
                    if (getListener() != null) {
                        getListener().onPrioritySelected(this, CHOICES[which]);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached by back press or a tap outside; choosing an item closes the dialog without this.
        super.onCancel(dialog);
        if (getListener() != null) {
            getListener().onPriorityDialogCancelled(this);
        }
    }
}
