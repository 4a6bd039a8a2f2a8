/*
 * Loads the sign-in data (Load command) on the signed-in session's connection and hands the
 * finished command to the given callback.
 */
package com.brivitra.clinical.ipsigninorout.groupers;

import android.app.Application;

import com.brivitra.clinical.ipsigninorout.ReassignBaseViewModel;
import com.brivitra.clinical.ipsigninorout.communication.Load;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;

import java.util.ArrayList;

public final class GroupersStateRepository extends ReassignBaseViewModel {

    public interface LoadCallback {
        void onLoadFinished(Command<Load.Request, Load.Response> command);
    }

    public GroupersStateRepository(Application application) {
        super(application);
    }

    /** Loads the groupers with the given IDs, or all the user's groupers when the list is empty. */
    public void load(ArrayList<String> grouperIDs, final LoadCallback callback) {
        Command<Load.Request, Load.Response> cmd = new Command<>(getConnection(), Load.COMMAND_NAME,
                new Load.Request(grouperIDs), Load.Response.class);
        cmd.beginExecute(this, new ServiceCallback<Load.Request, Load.Response, GroupersStateRepository>() {
            @Override
            public void didFinish(GroupersStateRepository sender, Command<Load.Request, Load.Response> command) {
                callback.onLoadFinished(command);
            }
        });
    }
}
