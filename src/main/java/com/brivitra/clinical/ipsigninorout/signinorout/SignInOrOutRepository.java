/*
 * Runs the sign-in-or-out screen's commands on the signed-in session's connection: the sign-in
 * data (Load), the sign-out, and the user's profile for the header.
 */
package com.brivitra.clinical.ipsigninorout.signinorout;

import android.app.Application;

import com.brivitra.clinical.ipsigninorout.ReassignBaseViewModel;
import com.brivitra.clinical.ipsigninorout.communication.SignOut;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersStateRepository;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.profile.command.LoadUserProfile;

import java.util.ArrayList;

/**
 * Extends ReassignBaseViewModel for its connection and uses itself as the sender of each command
 * it runs.
 */
public final class SignInOrOutRepository extends ReassignBaseViewModel {
    /**
     * The caller gets the finished command and must check getError itself before reading the
     * response.
     */
    public interface Callback<Q, R> {
        void onFinished(Command<Q, R> command);
    }

    /**
     * Built with the same Application, and load hands its work to it.
     */
    private final GroupersStateRepository groupers;

    public SignInOrOutRepository(Application application) {
        super(application);
        this.groupers = new GroupersStateRepository(application);
    }

    public void load(GroupersStateRepository.LoadCallback callback) {
        // Passes a new empty list on each call, and the groupers repository reports straight to
        // the given callback.
        groupers.load(new ArrayList<String>(), callback);
    }

    public void signOut(final Callback<SignOut.Request, SignOut.Response> callback) {
        // The sign-out request carries no arguments and runs on this instance's connection.
        run(new Command<>(getConnection(), SignOut.COMMAND_NAME, new SignOut.Request(), SignOut.Response.class), callback);
    }

    public void loadProfile(String userId, final Callback<LoadUserProfile.Request, LoadUserProfile.Response> callback) {
        run(new Command<>(getConnection(), LoadUserProfile.COMMAND_NAME, new LoadUserProfile.Request(userId), LoadUserProfile.Response.class), callback);
    }

    /**
     * Shared by signOut and loadProfile: starts the command asynchronously and forwards the
     * finished command to the callback, error or not.
     */
    private <Q, R> void run(Command<Q, R> command, final Callback<Q, R> callback) {
        command.beginExecute(this, new ServiceCallback<Q, R, SignInOrOutRepository>() {
            @Override
            public void didFinish(SignInOrOutRepository sender, Command<Q, R> finished) {
                // The sender argument is not used; only the finished command is passed on.
                callback.onFinished(finished);
            }
        });
    }
}
