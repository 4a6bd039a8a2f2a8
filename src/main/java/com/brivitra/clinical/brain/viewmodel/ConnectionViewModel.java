/*
 * A lifecycle-scoped view model that gives callers the app's Epic connection and a
 * CommandCollection it owns. The collection is built on first request with this instance as its
 * call context. All its commands are cancelled when the view model is cleared.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.brivitra.android.EpicApplication;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.CommandCollection;
import com.brivitra.communication.Connection;

import kotlin.Lazy;
import kotlin.LazyKt;

public class ConnectionViewModel extends AndroidViewModel implements CallContext {
    private final Lazy commandCollectionLazy;

    public ConnectionViewModel(Application application) {
        super(application);
        // The command collection is created on first use.
        this.commandCollectionLazy = LazyKt.lazy(() -> new CommandCollection(ConnectionViewModel.this));
    }

    private final CommandCollection getOrCreateCommandCollection() {
        return (CommandCollection) this.commandCollectionLazy.getValue();
    }

    @Override
    public CommandCollection getCommandCollection() {
        return getOrCreateCommandCollection();
    }

    public final EpicApplication getEpicApplication() {
        // The cast throws ClassCastException if the application is not an EpicApplication.
        Application application = getApplication();
        return (EpicApplication) application;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Going through the lazy getter creates the collection here if it was never requested, so
        // cancelAll always has an instance to act on.
        getCommandCollection().cancelAll();
    }

    public final Connection getEpicConnection() {
        return getEpicApplication().getEpicConnection();
    }
}
