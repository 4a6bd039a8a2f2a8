/*
 * Runs a compose command (reply, reply-all, forward, quick note, new message): it opens the
 * message composer, IBComposeActivity, for the command on the message in its arguments.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.inbasket.executor.CommandResultListener;
import com.brivitra.inbasket.executor.LegacyCommandExecutor;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;

public class ComposeMessageExecutor extends LegacyCommandExecutor {
    @Override
    protected void execute(IBCommand command) {
        openComposer(this, command, getSecureArguments());
        reportCompleted(CommandResultListener.Action.None);
    }

    /** Starts the composer with the command and the message (type, id, membership, patient) of args. */
    public static void openComposer(Fragment fragment, IBCommand command, Bundle args) {
        fragment.startActivity(IBComposeActivity.newIntent(fragment.requireContext(), command, args.getString("MessageType"),
                args.getString("MessageID"), args.getString("Membership"), (IBPatient) args.getSerializable("Patient")));
    }
}
