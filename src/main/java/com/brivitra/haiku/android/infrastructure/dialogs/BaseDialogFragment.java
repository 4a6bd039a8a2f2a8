/*
 * Base of the app's dialogs. Like BaseFragment it gives the dialog its activity, connection and
 * user settings, arguments kept in memory (SecureFragment), and the listener it answers to: the
 * nearest of target fragment, parent fragments and activity, as ActivityServiceLocator finds it.
 * It takes part in navigation and lets it go ahead unless a subclass holds it back. Commands
 * begun for it are cancelled when it is destroyed.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.CommandCollection;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.fragments.SecureFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationListener;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

public class BaseDialogFragment<Listener> extends DialogFragment implements CallContext, NavigationListener {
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

    /**
     * Shows the dialog under the tag unless the manager already shows one with that tag.
     */
    public static void showDialog(DialogFragment dialog, FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            dialog.show(manager, tag);
        }
    }

    public HaikuApplication getHaikuApplication() {
        return (HaikuApplication) getActivity().getApplication();
    }

    public HaikuActivity getHaikuActivity() {
        return (HaikuActivity) getActivity();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public Connection getEpicConnection() {
        return getHaikuApplication().getEpicConnection();
    }

    public EpicSettings getEpicSettings() {
        return getHaikuApplication().getEpicSettings();
    }

    public EpicSettings getEpicContext() {
        return getEpicSettings();
    }

    /**
     * The listener this dialog answers to, or null when none is there.
     */
    @SuppressWarnings("unchecked")
    public Listener getFragmentHost() {
        return (Listener) ActivityServiceLocator.getService(this, Object.class, false);
    }

    /** The open patient's context the dialog is shown in; null outside a patient. */
    public PatientContext getPatientContext() {
        return ActivityServiceLocator.getService(this, PatientContext.class, false);
    }

    public void setSecureArguments(Bundle arguments) {
        setArguments(SecureFragment.wrapArguments(getArguments(), arguments));
    }

    public Bundle getSecureArguments() {
        return SecureFragment.unwrapArguments(getArguments());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateSecure(savedInstanceState);
    }

    public void onCreateSecure(Bundle securePreviousState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveInstanceStateSecure(outState);
    }

    protected void onSaveInstanceStateSecure(Bundle outState) {
    }

    /**
     * Not held back here: the navigation goes ahead.
     */
    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        return false;
    }

    @Override
    public void onNavigationChange(NavigationEvent event) {
    }
}
