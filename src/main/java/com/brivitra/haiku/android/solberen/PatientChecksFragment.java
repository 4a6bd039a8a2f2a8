/*
 * Requests patient checks for one encounter through a resource client and passes the first
 * non-null result to a PatientChecksListener, after refreshing cached BTG settings when the result
 * asks for it. The encounter identifier arrives as a Serializable argument. onStart combines it
 * with the login ID and department from the Epic context to build the request identifier.
 * Delegation is active only between onResume and onPause, and a loaded flag stops any further
 * deliveries.
 */
package com.brivitra.haiku.android.solberen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.btg.BTGInitSettings;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.haiku.resources.infrastructure.patientcontext.btg.BTGDataEntity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.btg.GetPatientChecksIdentifier;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.command.GetPatientChecksEntity;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

/**
 * Gets patient checks information so it can be displayed elsewhere.
 * This fragment doesn't display anything.
 */
public class PatientChecksFragment extends BaseFragment
                                   implements ResourceClientDelegate<GetPatientChecksEntity>
{
    /**
     * Read from the arguments in onCreate and reused on each start to build the request
     * identifier.
     */
    private EncounterIdentifier encounterIdentifier;

    private PatientChecksListener listener;
    private ResourceClient<GetPatientChecksEntity> resourceClient;
    /**
     * Set after the first delivery, so later updates for this instance are ignored.
     */
    private boolean loaded = false;

    public interface PatientChecksListener
    {
        void onPatientChecksLoaded(@NonNull GetPatientChecksEntity checks);
    }

    public static <marRefreshNeeded extends Fragment & PatientChecksListener> void show(marRefreshNeeded parent, @NonNull EncounterIdentifier encounterIdentifier)
    {
        showFragment(parent.getChildFragmentManager(), encounterIdentifier);
    }

    public static <marRefreshNeeded extends Fragment & PatientChecksListener> void remove(marRefreshNeeded parent)
    {
        removeFragment(parent.getChildFragmentManager());
    }

    // ResourceClientDelegate

    @Override
    public void updated(GetPatientChecksEntity value, ResourceStatus status)
    {
        if (value == null || loaded)
        {
            return;
        }

        // When requested, the current BTG settings are passed to updateCachedBTGSettings and its
        // return value replaces them in the entity before the listener sees it; BTGData must then
        // be non-null.
        if (value.NeedsCachedBTGSettings)
        {
            // Update cached BTG settings if requested to
            final BTGDataEntity btg = value.BTGData;
            btg.BTGSettings = BTGInitSettings.updateCachedBTGSettings(this, btg.BTGSettings);
        }

        loaded = true;
        this.listener.onPatientChecksLoaded(value);
    }

    // BaseFragment

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The listener is looked up per attach and cleared in onDetach.
        this.listener = ActivityServiceLocator.get(this, PatientChecksListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.encounterIdentifier = (EncounterIdentifier)this.getArguments().getSerializable("EncounterIdentifier");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        this.listener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Detaching the delegate stops updates while paused; resourceClient was set in onStart,
        // which always runs first.
        this.resourceClient.setDelegate(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        this.resourceClient.setDelegate(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The login ID and department are read on each start, so the request reflects the current
        // context.
        final String username = this.getEpicContext().getLoginID();
        final String departmentId = this.getEpicContext().getDepartment().getID();

        final GetPatientChecksIdentifier id = new GetPatientChecksIdentifier(this.encounterIdentifier, username, departmentId);
        this.resourceClient = this.getHaikuApplication().getClientFor(id);
    }

    @Override
    public View getView()
    {
        // Returning null means this fragment never exposes a view.
        return null;
    }

    // Private methods

    private static void showFragment(FragmentManager fragmentManager, @NonNull EncounterIdentifier encounterIdentifier)
    {
        // An existing instance keeps its arguments, so a second show with another encounter is
        // ignored.
        PatientChecksFragment fragment = (PatientChecksFragment)fragmentManager.findFragmentByTag(PatientChecksFragment.class.getName());
        if (fragment == null)
        {
            fragment = new PatientChecksFragment();
            fragment.setArguments(createArguments(encounterIdentifier));

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, PatientChecksFragment.class.getName());
            transaction.commit();
        }
    }

    private static Bundle createArguments(@NonNull EncounterIdentifier encounterIdentifier)
    {
        Bundle arguments = new Bundle();
        // The identifier is stored as Serializable under the key onCreate reads.
        arguments.putSerializable("EncounterIdentifier", encounterIdentifier);
        return arguments;
    }

    private static void removeFragment(FragmentManager fragmentManager)
    {
        // Finds the instance by tag and removes it only if present.
        PatientChecksFragment fragment = (PatientChecksFragment)fragmentManager.findFragmentByTag(PatientChecksFragment.class.getName());
        if (fragment != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }
}
