/*
 * The sign-in flow's loaded data, kept by GroupersContainerFragment: the Load reply, or the error
 * that stopped it.
 */
package com.brivitra.clinical.ipsigninorout.groupers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.clinical.ipsigninorout.communication.Load;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;

import java.util.ArrayList;

/**
 * Holds the flow's one Load reply in response and the failure that stopped it in error, both
 * observed by GroupersContainerFragment. load asks the repository for all the user's groupers with
 * an empty ID list, and when the command finishes sets exactly one of the two. The loading flag
 * covers the time between the request and its callback, and a stored response ends further loads.
 */
public final class GroupersStateViewModel extends ViewModel {
    private final GroupersStateRepository repository;
    private final MutableLiveData<Load.Response> response = new MutableLiveData<>();
    private final MutableLiveData<CommandError> error = new MutableLiveData<>();
    /**
     * True only between the repository call and its callback.
     */
    private boolean loading;

    public GroupersStateViewModel(GroupersStateRepository repository) {
        this.repository = repository;
    }

    public LiveData<Load.Response> getResponse() {
        return response;
    }

    public LiveData<CommandError> getError() {
        return error;
    }

    /** Loads once; a load already running or finished is not started again. */
    public void load() {
        if (loading || response.getValue() != null) {
            return;
        }
        loading = true;
        // Clears an earlier failure before a retry; the container's error observer ignores null.
        error.setValue(null);
        repository.load(new ArrayList<String>(), new GroupersStateRepository.LoadCallback() {
            @Override
            public void onLoadFinished(Command<Load.Request, Load.Response> command) {
                // After a failure response stays null, so the next load call starts again.
                loading = false;
                if (command.getError() != null) {
                    error.setValue(command.getError());
                } else {
                    response.setValue(command.getResponse());
                }
            }
        });
    }
}
