/*
 * A call to the auth service made before anyone is signed in (e.g. CheckPinCommand): it goes to
 * the address the subclass builds, without a session, and its outcome reaches the subclass's
 * onCommandFinished or onCommandError with the caller's listener. Errors are reported that way
 * only, so the connection shows no alert.
 */
package com.brivitra.haiku.android.authentication.multifactor.native2fa;

import android.app.Application;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandCallback;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ResponseDelegate;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class NativeTwoFactorCommand<Req, Resp, Listener extends CallContext> implements CommandCallback<Resp, Listener> {
    protected final Application application;

    protected NativeTwoFactorCommand(Application application) {
        this.application = application;
    }

    public abstract String getCommandName();

    public abstract Class<Resp> getResponseClass();

    /** A connection to the auth service at the address; null (the command then fails) when the address is no URL. */
    protected Connection connectionFor(String address) {
        try {
            return new Connection(new URL(address));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    protected void beginCommand(Connection connection, Req request, final Listener listener) {
        Command<Req, Resp> command = new Command<>(connection, getCommandName(), request, getResponseClass());
        command.setRequiresAuthentication(false);
        command.setOptions(ConnectionOption.SuppressConnectionErrors, ConnectionOption.RetainOwner);
        command.beginExecuteWithDelegate(listener, new ResponseDelegate<Req, Resp>() {
            @Override
            public void commandDidFinish(CallContext context, Command<? extends Req, ? extends Resp> finished) {
                if (finished.hasError()) {
                    onCommandError(finished.getError(), listener);
                } else {
                    onCommandFinished(finished.getResponse(), listener);
                }
            }
        });
    }
}
