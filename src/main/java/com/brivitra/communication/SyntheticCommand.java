/*
 * A command answered on the device rather than by the server (for example by an authentication
 * device): it is begun, cancelled and called back like any command, and finishes when its result
 * or error is handed in.
 */
package com.brivitra.communication;

public class SyntheticCommand<Resp> extends Command<Object, Resp> {
    public SyntheticCommand(String name) {
        super(null, name, null, null);
    }

    @Override
    protected void send() {
    }

    /** Finishes the command on the main thread with the response, or with the error when it is set. */
    public void finish(Resp response, CommandError error) {
        postResult(response, error);
    }
}
