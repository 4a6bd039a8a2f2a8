/*
 * A reusable command definition: its server name and response class, and beginCommand, which
 * sends one request through a connection and hands the outcome to a CommandCallback with the
 * caller's listener. The callback reports errors itself, so the connection shows no alert.
 */
package com.brivitra.communication;

public abstract class BaseCommand<Req, Resp, Listener> {
    public abstract String getCommandName();

    public abstract Class<Resp> getResponseClass();

    protected void beginCommand(Connection connection, Req request, final Listener listener, final CommandCallback<Resp, Listener> callback) {
        Command<Req, Resp> command = new Command<>(connection, getCommandName(), request, getResponseClass());
        command.setOptions(ConnectionOption.SuppressConnectionErrors, ConnectionOption.RetainOwner);
        command.beginExecuteWithDelegate(null, new ResponseDelegate<Req, Resp>() {
            @Override
            public void commandDidFinish(CallContext context, Command<? extends Req, ? extends Resp> finished) {
                if (finished.hasError()) {
                    callback.onCommandError(finished.getError(), listener);
                } else {
                    callback.onCommandFinished(finished.getResponse(), listener);
                }
            }
        });
    }
}
