/*
 * Base of fragments that work in the user's session: its settings and connection, from the
 * application's current context (null when no one is signed in), and the call context of the
 * commands it begins (cancelled when it is destroyed).
 */
package com.brivitra.android;

import androidx.fragment.app.Fragment;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.CommandCollection;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;

public class EpicFragment extends Fragment implements CallContext {
    private final CommandCollection commandCollection = new CommandCollection(this);

    @Override
    public CommandCollection getCommandCollection() {
        return commandCollection;
    }

    @Override
    public void onDestroy() {
        commandCollection.cancelAll();
        super.onDestroy();
    }

    private EpicApplication getEpicApplication() {
        return (EpicApplication) requireContext().getApplicationContext();
    }

    public EpicSettings getEpicSettings() {
        return getEpicApplication().getEpicSettings();
    }

    public EpicSettings getEpicContext() {
        return getEpicSettings();
    }

    public Connection getEpicConnection() {
        return getEpicApplication().getEpicConnection();
    }
}
