/*
 * Runs a compose command (reply, reply-all, forward, quick note, new message): it opens the
 * message composer, IBComposeActivity, for the command on the message in its arguments.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.inbasket.executor.CommandResultListener;
import com.brivitra.inbasket.executor.LegacyCommandExecutor;
import com.brivitra.inbasket.model.IBCommand;

public class ComposeMessageExecutor extends LegacyCommandExecutor {
    /** The composer screen (compose part of the in-basket). */
    static final String COMPOSER = "com.brivitra.inbasket.ibcommand.composeactions.IBComposeActivity";

    @Override
    protected void execute(IBCommand command) {
        openComposer(this, command, getSecureArguments());
        reportCompleted(CommandResultListener.Action.None);
    }

    /** Starts the composer with the command and the message (type, id, membership, patient) of args. */
    public static void openComposer(Fragment fragment, IBCommand command, Bundle args) {
        Bundle extras = new Bundle();
        extras.putSerializable("ibCommand", command);
        extras.putString("messageType", args.getString("MessageType"));
        extras.putString("membership", args.getString("Membership"));
        extras.putString("messageID", args.getString("MessageID"));
        extras.putSerializable("patient", args.getSerializable("Patient"));
        Intent intent = new Intent().setClassName(fragment.requireContext(), COMPOSER).putExtras(extras);
        fragment.startActivity(intent);
    }
}
