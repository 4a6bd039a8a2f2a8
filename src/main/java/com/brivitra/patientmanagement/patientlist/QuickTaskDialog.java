/*
 * Gets the quick tasks for the patient list: the tasks already known are handed straight back,
 * otherwise they are loaded from the server (GetQuickTasks), and the list screen (the target
 * fragment, a Listener) receives them and dismisses this dialog. Shown as a dialog only when asked;
 * the list screen runs it without a window while it loads.
 */
package com.brivitra.patientmanagement.patientlist;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.android.EpicApplication;
import com.brivitra.patientmanagement.patientlist.command.GetQuickTasks;
import com.brivitra.patientmanagement.patientlist.model.QuickTask;

public class QuickTaskDialog extends DialogFragment implements InvocableObject {

    public interface Listener {
        void onQuickTasksLoaded(QuickTask[] tasks);
    }

    private static final String TAG = "QuickTaskDialog";
    private static final String ITEMS = "QuickTaskDialogItems";
    private static final String SHOW_DIALOG = "QuickTaskDialogShowDialog";

    /**
     * Adds the dialog under TAG with the given fragment as its target. It does nothing when that
     * fragment has no fragment manager or something is already under TAG, so at most one runs at a
     * time. Passing null items makes onCreate load the tasks from the server. Committing with
     * state loss allowed lets this work even after the fragment's state was saved.
     */
    public static void showPicker(Fragment listener, QuickTask[] items, boolean showDialog) {
        FragmentManager manager = listener.getFragmentManager();
        if (manager == null || manager.findFragmentByTag(TAG) != null) {
            return;
        }
        QuickTaskDialog dialog = new QuickTaskDialog();
        Bundle args = new Bundle();
        args.putSerializable(ITEMS, items);
        args.putBoolean(SHOW_DIALOG, showDialog);
        dialog.setArguments(args);
        dialog.setTargetFragment(listener, 0);
        manager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
    }

    /**
     * Only a QuickTaskDialog found under TAG is dismissed, and a null manager is ignored, so
     * callers may call this whether or not a dialog is running.
     */
    public static void dismiss(FragmentManager manager) {
        if (manager == null) {
            return;
        }
        Fragment dialog = manager.findFragmentByTag(TAG);
        if (dialog instanceof QuickTaskDialog) {
            ((QuickTaskDialog) dialog).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs in onCreate, before any dialog window is built; with false the fragment has no
        // window and only does the load.
        setShowsDialog(getArguments().getBoolean(SHOW_DIALOG));
        QuickTask[] items = (QuickTask[]) getArguments().getSerializable(ITEMS);
        // Only null starts a server call; an empty array counts as known tasks and is handed back
        // as it is.
        if (items != null) {
            deliver(items);
            return;
        }
        Command<GetQuickTasks.Request, GetQuickTasks.Response> command = new Command<>(EpicApplication.getInstance().getEpicConnection(),
                GetQuickTasks.COMMAND_NAME, new GetQuickTasks.Request(), GetQuickTasks.Response.class);
        // Connection errors are suppressed here, so a failed load reaches the listener only as a
        // null result.
        command.addOption(ConnectionOption.SuppressConnectionErrors);
        command.beginExecute(this, new ServiceCallback<GetQuickTasks.Request, GetQuickTasks.Response, QuickTaskDialog>() {
            @Override
            public void didFinish(QuickTaskDialog dialog, Command<GetQuickTasks.Request, GetQuickTasks.Response> command) {
                // When the command has no response, null is delivered, so onQuickTasksLoaded must
                // accept null.
                dialog.deliver(command.getResponse() != null ? command.getResponse().getQuickTasks() : null);
            }
        });
    }

    private void deliver(QuickTask[] tasks) {
        // Without a Listener as target, nothing is delivered and the dialog dismisses itself.
        // Otherwise it stays until the listener dismisses it.
        if (getTargetFragment() instanceof Listener) {
            ((Listener) getTargetFragment()).onQuickTasksLoaded(tasks);
        } else {
            dismissAllowingStateLoss();
        }
    }
}
