/*
 * Sends the sign-in reassign request to the server as an asynchronous Command over the base
 * class's connection. The result goes to whatever ReassignCallback is registered when the command
 * finishes.
 */
package com.brivitra.clinical.ipsigninorout.reassign;

import android.app.Application;

import com.brivitra.clinical.ipsigninorout.ReassignBaseViewModel;
import com.brivitra.clinical.ipsigninorout.communication.Reassign;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;

public final class ReassignService extends ReassignBaseViewModel {

    private ReassignCallback callback;

    public ReassignService(Application application) {
        super(application);
    }

    public final ReassignCallback getCallback() {
        return callback;
    }

    public final void reassign(Reassign.Request request) {
        // The command name picks the server endpoint, and Reassign.Response.class tells the
        // Command how to read the reply.
        Command<Reassign.Request, Reassign.Response> cmd = new Command<>(getConnection(),
                "Epic.Mobile.TreatmentTeam.SignIn.Reassign", request, Reassign.Response.class);
        cmd.beginExecute(this, new ServiceCallback<Reassign.Request, Reassign.Response, ReassignService>() {
            @Override
            public void didFinish(ReassignService sender, Command<Reassign.Request, Reassign.Response> command) {
                // The callback is read when the command finishes, not when it starts, so a
                // listener set or cleared mid-flight takes effect; with none set the result is
                // dropped.
                ReassignCallback listener = getCallback();
                if (listener != null) {
                    listener.onReassignFinished(command);
                }
            }
        });
    }

    public final void setCallback(ReassignCallback listener) {
        callback = listener;
    }

    public interface ReassignCallback {
        void onReassignFinished(Command<Reassign.Request, Reassign.Response> command);
    }
}
