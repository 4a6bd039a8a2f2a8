/*
 * Loads the Open Patient context for one patient encounter through a resource client and passes
 * the first non-null result to an OpenPatientListener. show creates a single instance tagged by
 * class name, with all request parameters in its arguments. onCreate reads them back and adds the
 * department from the current settings, and onStart builds the identifier and obtains the client.
 * The fragment is the client's delegate only between onResume and onPause. The loaded flag ensures
 * the listener and the banner see just one result.
 */
package com.brivitra.haiku.android.solberen;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.resources.infrastructure.patientcontext.PromptSelection;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientEntity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientIdentifier;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

/**
 * Gets context information of an Open Patient so it can be displayed elsewhere.
 * This fragment doesn't display anything.
 */
public class OpenPatientFragment extends BaseFragment
                                 implements ResourceClientDelegate<OpenPatientEntity>
{
    private String patientId;
    private String encounterDAT;
    private String caseId;
    private String fileToken;
    private String currentStep;
    private String departmentId;
    private boolean acquireLock;
    private PromptSelection promptSelection;
    private OpenPatientSource sourceActivity;

    private OpenPatientListener listener;
    private ResourceClient<OpenPatientEntity> resourceClient;
    /**
     * Set after the first delivered entity; later updates are ignored for the life of this
     * instance, and a new instance starts at false again.
     */
    private boolean loaded = false;

    public interface OpenPatientListener
    {
        void onOpenPatientLoaded(@NonNull OpenPatientEntity open);
    }

    public static <marRefreshNeeded extends Fragment & OpenPatientListener> void show(marRefreshNeeded parent, String patientId, String encounterDAT, String caseId, String fileToken, String currentStep, PromptSelection promptSelection, boolean acquireLock, OpenPatientSource sourceActivity)
    {
        // If an instance already exists under the class-name tag, the new parameters are ignored
        // and the original arguments stay in effect.
        showFragment(parent.getChildFragmentManager(), patientId, encounterDAT, caseId, fileToken, currentStep, promptSelection, acquireLock, sourceActivity);
    }

    public static <marRefreshNeeded extends Fragment & OpenPatientListener> void remove(marRefreshNeeded parent)
    {
        removeFragment(parent.getChildFragmentManager());
    }

    // ResourceClientDelegate

    @Override
    public void updated(OpenPatientEntity value, ResourceStatus status)
    {
        if (value == null || loaded)
        {
            return;
        }
        ((HaikuActivity) getHostActivity()).updateBanner(status.getTimestamp());
        loaded = true;
        this.listener.onOpenPatientLoaded(value);
    }

    // BaseFragment

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.listener = ActivityServiceLocator.get(this, OpenPatientListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final EpicSettings settings = this.getEpicSettings();
        this.patientId = this.getArguments().getString("PatientID");
        // When a key is absent, the defaults are an empty encounter DAT, null case, file token and
        // step, and no lock.
        this.encounterDAT = this.getArguments().getString("EncounterDAT", "");
        this.caseId = this.getArguments().getString("CaseID", null);
        this.fileToken = this.getArguments().getString("FileToken", null);
        this.currentStep = this.getArguments().getString("CurrentStep", null);
        // The department comes from the settings at creation, not from the arguments; without
        // settings it is empty.
        this.departmentId = (settings != null) ? settings.getDepartment().getID() : "";
        this.promptSelection = (PromptSelection)this.getArguments().getSerializable("PromptSelection");
        this.acquireLock = this.getArguments().getBoolean("AcquireLock", false);
        this.sourceActivity = (OpenPatientSource)this.getArguments().getSerializable("SourceActivity");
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

        // Every parameter captured in onCreate goes into the identifier, and a new client is
        // requested on each start.
        final OpenPatientIdentifier.Builder builder = new OpenPatientIdentifier.Builder(sourceActivity);

        builder.setPatient(this.patientId, this.encounterDAT);
        builder.setDepartmentId(this.departmentId);
        builder.setCaseId(this.caseId);
        builder.setPromptSelection(this.promptSelection);
        builder.setAcquireLock(this.acquireLock);
        builder.setFileTokenAndStep(this.fileToken, this.currentStep);

        final OpenPatientIdentifier id = builder.build();
        this.resourceClient = this.getHaikuApplication().getClientFor(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    // Private methods

    private static void showFragment(FragmentManager fragmentManager, String patientId, String encounterDAT, String caseId, String fileToken, String currentStep, PromptSelection promptSelection, boolean acquireLock, OpenPatientSource sourceActivity)
    {
        // Creates and adds an instance only when none exists yet under the tag.
        OpenPatientFragment fragment = (OpenPatientFragment)fragmentManager.findFragmentByTag(OpenPatientFragment.class.getName());
        if (fragment == null)
        {
            fragment = new OpenPatientFragment();
            fragment.setArguments(createArguments(patientId, encounterDAT, caseId, fileToken, currentStep, promptSelection, acquireLock, sourceActivity));

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, OpenPatientFragment.class.getName());
            transaction.commit();
        }
    }

    private static Bundle createArguments(String patientId, String encounterDAT, String caseId, String fileToken, String currentStep, PromptSelection promptSelection, boolean acquireLock, OpenPatientSource sourceActivity)
    {
        // Keys must match those read in onCreate; PromptSelection and OpenPatientSource are stored
        // as Serializable values.
        Bundle arguments = new Bundle();
        arguments.putString("PatientID", patientId);
        arguments.putString("EncounterDAT", encounterDAT);
        arguments.putString("CaseID", caseId);
        arguments.putString("FileToken", fileToken);
        arguments.putString("CurrentStep", currentStep);
        arguments.putSerializable("PromptSelection", promptSelection);
        arguments.putBoolean("AcquireLock", acquireLock);
        arguments.putSerializable("SourceActivity", sourceActivity);
        return arguments;
    }

    private static void removeFragment(FragmentManager fragmentManager)
    {
        // Finds the instance by tag and removes it only if present.
        OpenPatientFragment fragment = (OpenPatientFragment)fragmentManager.findFragmentByTag(OpenPatientFragment.class.getName());
        if (fragment != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }
}
