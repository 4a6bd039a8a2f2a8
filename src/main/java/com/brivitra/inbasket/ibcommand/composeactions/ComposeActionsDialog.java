/*
 * The composer's priority picker: the three priorities by name with the current one checked; a
 * choice goes to the listener (onPriorityChanged), which removes the dialog.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.R;

/**
 * Shows a single-choice list of every Priority value, each named through getPriorityName, with the
 * priority from createArguments checked. Tapping a row looks up the listener on the host and
 * passes it the chosen priority and this dialog. The dialog itself neither stores the choice nor
 * dismisses itself, so the listener decides what happens next.
 */
public class ComposeActionsDialog extends BaseDialogFragment<ComposeActionsDialog.ComposeActionListener> {
    private static final String PRIORITY = "priority";

    public interface ComposeActionListener {
        void onComposeActionSelected(NavigationEvent navigationEvent, ComposeActionsDialog dialog);

        void onPriorityChanged(MessageSummary.Priority priority, ComposeActionsDialog dialog);
    }

    /**
     * The priority is stored under the PRIORITY key so onCreateDialog can read it back after the
     * fragment is recreated; a null priority leaves no row checked.
     */
    public static Bundle createArguments(MessageSummary.Priority priority) {
        Bundle args = new Bundle();
        args.putSerializable(PRIORITY, priority);
        return args;
    }

    /**
     * When MessageIcons gives no description, the routine label is used, so every row has a name.
     */
    public static String getPriorityName(Context context, MessageSummary.Priority priority) {
        String name = MessageIcons.getPriorityDescription(priority, context);
        return name != null ? name : context.getString(R.string.ib_priority_routine);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The rows follow the enum's declaration order, so current.ordinal() and the tapped index
        // both index into this same array.
        final MessageSummary.Priority[] priorities = MessageSummary.Priority.values();
        String[] names = new String[priorities.length];
        for (int i = 0; i < priorities.length; i++) {
            names[i] = getPriorityName(requireContext(), priorities[i]);
        }
        MessageSummary.Priority current = (MessageSummary.Priority) getArguments().getSerializable(PRIORITY);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.ib_menu_priority)
                .setSingleChoiceItems(names, current == null ? -1 : current.ordinal(), (dialog, which) -> {
                    // The listener is looked up on each tap rather than kept in a field; if none
                    // is found, the tap is ignored.
                    ComposeActionListener listener = ActivityServiceLocator.find(this, ComposeActionListener.class, false);
                    if (listener != null) {
                        listener.onPriorityChanged(priorities[which], this);
                    }
                })
                .create();
    }
}
