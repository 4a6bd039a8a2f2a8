/*
 * The message screen that runs in-basket commands: it is asked to run a command, and each command's
 * executor tells it a message to show, or that the command finished and what the screen does next.
 */
package com.brivitra.inbasket.executor;

import com.brivitra.inbasket.model.IBCommand;

public interface CommandResultListener {
    /** What the message screen does once a command finished. */
    enum Action {
        None, Refresh, Remove, JumpToList
    }

    void onCommandRequested(IBCommand command);

    void onCommandMessage(CommandExecutor executor, IBCommand command, String message);

    void onCommandCompleted(CommandExecutor executor, IBCommand command, Action action);
}
