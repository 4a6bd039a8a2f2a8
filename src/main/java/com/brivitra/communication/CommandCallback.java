/*
 * Receives the outcome of a BaseCommand on the main thread, with the listener the command was
 * begun for: the typed response, or the error.
 */
package com.brivitra.communication;

public interface CommandCallback<Resp, Listener> {
    void onCommandError(CommandError error, Listener listener);

    void onCommandFinished(Resp response, Listener listener);
}
