/*
 * Runs one in-basket command for the message screen it is added to (a headless child fragment,
 * one at a time): the command and what it needs come in its secure arguments, it runs once when
 * first created, and it reports to the screen (its CommandResultListener) a message to show or
 * that it finished with the action the screen takes next.
 */
package com.brivitra.inbasket.executor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.model.IBCommand;

public abstract class CommandExecutor extends BaseFragment {
    protected static final String ARG_COMMAND = "Command";

    private IBCommand command;

    public IBCommand getCommand() {
        return command;
    }

    /** Runs the command; the executor then calls reportMessage or reportCompleted. */
    protected abstract void execute(IBCommand command);

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);
        command = (IBCommand) getSecureArguments().getSerializable(ARG_COMMAND);
        if (savedInstanceState == null) {
            execute(command);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected CommandResultListener getResultListener() {
        return ActivityServiceLocator.findCallback(this, CommandResultListener.class);
    }

    protected void reportMessage(String message) {
        getResultListener().onCommandMessage(this, command, message);
    }

    protected void reportCompleted(CommandResultListener.Action action) {
        getResultListener().onCommandCompleted(this, command, action);
    }
}
