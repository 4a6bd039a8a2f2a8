/*
 * Runs the sign-in screens' commands on the signed-in session's connection: SignIn, and Load for
 * groupers added from the picker.
 */
package com.brivitra.clinical.ipsigninorout.list;

import android.app.Application;

import com.brivitra.clinical.ipsigninorout.ReassignBaseViewModel;
import com.brivitra.clinical.ipsigninorout.communication.SignIn;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersStateRepository;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;

import java.util.ArrayList;

/**
 * Runs SignIn itself and hands Load to its own GroupersStateRepository built on the same
 * application, so both commands use the connection that ReassignBaseViewModel gives. Each method
 * builds a Command, starts it with beginExecute and passes the finished command to the caller's
 * callback unchanged, whether it holds an error or a response.
 */
public final class ShiftDetailsRepository extends ReassignBaseViewModel {

    public interface SignInCallback {
        void onSignInFinished(Command<SignIn.Request, SignIn.Response> command);
    }

    /**
     * Created with this repository; load only forwards to it, so the picker's loads send the same
     * Load request as the flow's first one, with the given IDs.
     */
    private final GroupersStateRepository groupers;

    public ShiftDetailsRepository(Application application) {
        super(application);
        this.groupers = new GroupersStateRepository(application);
    }

    public void load(ArrayList<String> grouperIDs, GroupersStateRepository.LoadCallback callback) {
        groupers.load(grouperIDs, callback);
    }

    public void signIn(SignIn.Request request, final SignInCallback callback) {
        Command<SignIn.Request, SignIn.Response> cmd = new Command<>(getConnection(), SignIn.COMMAND_NAME,
                request, SignIn.Response.class);
        cmd.beginExecute(this, new ServiceCallback<SignIn.Request, SignIn.Response, ShiftDetailsRepository>() {
            @Override
            public void didFinish(ShiftDetailsRepository sender, Command<SignIn.Request, SignIn.Response> command) {
                // The caller checks getError itself; nothing is filtered here.
                callback.onSignInFinished(command);
            }
        });
    }
}
