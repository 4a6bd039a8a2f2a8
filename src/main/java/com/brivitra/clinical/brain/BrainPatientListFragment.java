/*
 * Shows the brain patient list as a four-column grid of MultiPatientAdapter cards and feeds the
 * chosen list's patients to a BrainSharedViewModel scoped to this fragment. setNode converts the
 * list's patients and either passes them to the view model or, when the list is empty, shows a
 * message or a sign-in header. Callbacks registered in onCreate route schedule changes, patient
 * states and errors into adapter rebuilds, refreshes and messages. A single menu action toggles
 * the saved hide-completed setting.
 */
package com.brivitra.clinical.brain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.brivitra.clinical.brain.model.BrainSchedule;
import com.brivitra.clinical.brain.model.Patient;
import com.brivitra.clinical.brain.model.ShiftSchedule;
import com.brivitra.clinical.brain.model.UserMessage;
import com.brivitra.clinical.brain.viewmodel.BrainSharedViewModel;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.settings.UpdateUserSettings;
import com.brivitra.haiku.android.settings.UserSettingsService;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.sortmenu.PatientListMenuAction;
import com.brivitra.patientmanagement.patientlist.adapter.PatientListAdapter;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;
import com.brivitra.patientmanagement.patientlist.view.PatientListViewFragment;
import com.brivitra.patientmanagement.patientlist.view.PatientListViewDefaultFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class BrainPatientListFragment extends PatientListViewDefaultFragment implements MultiPatientAdapter.MultiPatientOwner {

    /**
     * Created in onCreate. Until then, getBrainContext and getMenuActions return null.
     */
    private BrainSharedViewModel sharedViewModel;
    /**
     * Set when the sign-in header is shown and cleared by its first click, so a header click
     * starts the sign-in activity at most once per prompt.
     */
    private boolean signInPending = false;

    private void notifyListChanged() {
        PatientListAdapter adapter = getOrCreateAdapter();
        getListHost().showAdapter(adapter);
    }

    /**
     * With an adapter in place, only its data is refreshed. Without one, the list is re-shown only
     * when a node is set; otherwise nothing happens.
     */
    private void refreshContent() {
        if(hasAdapter())
        {
            getOrCreateAdapter().notifyDataSetChanged();
        }
        else if(node != null)
        {
            notifyListChanged();
        }
    }

    /**
     * A list counts as a TT list when its key contains TT^. A null model never counts.
     */
    private static boolean isTtPatient(PatientListModel patientListModel) {
        return patientListModel != null && patientListModel.getListKey().contains("TT^");
    }

    /**
     * An empty TT list gets the sign-in header when the user holds the IPSignInOrOut security
     * point, and a titled dialog when they do not. Any other empty list also gets a titled dialog
     * naming the list. Only a non-empty list reaches the view model.
     */
    private void loadPatients()
    {
        ArrayList<Patient> patients = new ArrayList<>();
        for(PLPatient patient : getNode().getPatients())
        {
            patients.add(new Patient(patient.getID(), patient.getDAT()));
        }

        if (patients.isEmpty()) {
            // no patients
            int messageId = BrainStrings.brain_no_patients_message;
            // True here means the sign-in prompt will be shown, not that the user is signed in.
            boolean signedIn = false;

            // determine if we need to ask for a sign in/out
            if(isTtPatient(node))
            {
                if(HaikuSecurityUtils.hasSecurity(getEpicSettings(), HaikuSecurityPoint.IPSignInOrOut))
                {
                    // they have the power to do the sign in
                    signedIn = true;
                }
                else
                {
                    // no access to the sign in. tell them there are no patients.
                    messageId = BrainStrings.brain_no_patients_sign_in_unavailable;
                }
            }

            if(signedIn)
            {
                showSignInPrompt();
            }
            else
            {
                UserMessage.TitledMessage message =
                    new UserMessage.TitledMessage(
                        getResources().getString(BrainStrings.brain_no_patients_title, node.getItemTitle()),
                        getResources().getString(messageId, node.getItemTitle())
                    );
                showMessage(message);
            }
        }
        else
        {
            sharedViewModel.updatePatients(patients);
        }
    }

    /**
     * A null message is ignored without a refresh. Otherwise the list is refreshed first; then a
     * ResolvableText becomes a short toast and a TitledMessage becomes a dialog whose single OK
     * button just dismisses it.
     */
    private void showMessage(UserMessage message)
    {
        if (message != null)
        {
            refreshContent();
            if(message instanceof UserMessage.ResolvableText)
            {
                Toast.makeText(getActivity(), ((UserMessage.ResolvableText)message).resolve(requireContext()), Toast.LENGTH_SHORT).show();
            }
            else if (message instanceof UserMessage.TitledMessage)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(((UserMessage.TitledMessage) message).getTitle(requireContext()))
                       .setMessage(((UserMessage.TitledMessage) message).getMessage(requireContext()))
                       .setPositiveButton(getResources().getText(BrainStrings.ok), null)
                       .create()
                       .show();
            }
            else if (message instanceof UserMessage.Command)
            {
                //nothing is shown for command errors
            }
        }
    }

    /**
     * Only refreshes cells that already exist; a missing adapter is not built here. The options
     * menu is invalidated on every update.
     */
    private void onScheduleUpdated(Map<String, BrainSchedule> schedules) {
        if(hasAdapter())
        {
            adapter.notifyDataSetChanged();
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * A null range is ignored. Otherwise the adapter is dropped before the list is re-shown,
     * because createAdapter bakes the range's dates into it as text. When a schedule is loaded but
     * the patient count is over the view model's limit, a dialog with an empty title says so.
     */
    private void onDateRangeChanged(ShiftSchedule dateRange) {
        if (dateRange != null) {
            clearPatient();
            if (sharedViewModel.hasSchedule() && !sharedViewModel.isPatientCountWithinLimit()) {
                String resString = getResources().getString(BrainStrings.brain_too_many_patients, node.getItemTitle());
                showMessage(new UserMessage.TitledMessage("", resString));
            }
        }
    }

    /**
     * Does nothing until a node is set.
     */
    private void clearPatient() {
        if (node != null) {
            this.adapter = null;
            notifyListChanged();
        }
    }

    /**
     * The activity class is looked up by name at run time. When that class is not present, the
     * prompt click does nothing.
     */
    private void startSignInActivity()
    {
        try
        {
            Intent ipSignInActivity = new Intent(getContext(), Class.forName("com.brivitra.clinical.ipsigninorout.IPSignInOrOutActivity"));
            startActivity(ipSignInActivity);
        }
        catch(ClassNotFoundException ex)
        {
            //no activity; no IP sign in
        }
    }

    @Override
    public PatientListAdapter createAdapter(Activity context) {
        // Both labels come from the current schedule value: the day end becomes fromDate and the
        // next boundary becomes toDate. With no schedule value, both are null before formatting.
        Date dayEnd = sharedViewModel.getSchedule().getValue() != null
                ? sharedViewModel.getSchedule().getValue().getDayEnd()
                : null;
        Date dateEnd = sharedViewModel.getSchedule().getValue() != null
                ? sharedViewModel.getSchedule().getValue().getNextBoundary()
                : null;

        String fromDate = ViewUtilsKt.formatDateTime(dayEnd, requireContext(), false);
        String toDate = ViewUtilsKt.formatDateTime(dateEnd, requireContext(), false);

        return new MultiPatientAdapter(this, getNode(), true, fromDate, toDate, OpenPatientSource.Brain);
    }

    @Override
    public MenuEntry getMenuEntry() {
        return MenuEntry.Brain;
    }

    @Override
    public void openPatient(PLPatient patient, OpenPatientSource openPatientSource) {
        getListHost().openPatientWithMenu(patient, MenuEntry.Brain, null, openPatientSource);
    }

    @Override
    public boolean isRefreshEnabled()
    {
        return false;
    }

    @Override
    public int getSpanCount()
    {
        return 4;
    }

    @Override
    public ShiftSchedule getBrainContext() {
        return sharedViewModel != null ? sharedViewModel.getSchedule().getValue() : null;
    }

    @Override
    public List<PatientListMenuAction> getMenuActions()
    {
        // Returns null until onCreate has created the view model. After that it returns one
        // checkable hide-completed action that reflects the view model's current state.
        if(sharedViewModel == null) return null;

        List<PatientListMenuAction> menuActions = new ArrayList<>();
        menuActions.add(new PatientListMenuAction(getString(BrainStrings.brain_hide_completed), sharedViewModel.isCompletedHidden()));
        return menuActions;
    }

    @Override
    public void handleMenuAction(PatientListMenuAction menuAction) {
        UpdateUserSettings.UserSetting hideCompletedSetting = new UpdateUserSettings.UserSetting();
        hideCompletedSetting.setModule("BRAIN");
        hideCompletedSetting.setSetting("HideCompleted");
        // Saves the inverse of the current check state: an unchecked action stores 1 and a checked
        // one stores 0.
        hideCompletedSetting.setValue(!menuAction.isChecked() ? "1" : "0");
        // This fragment is passed as the host. When the update finishes, the patient list is
        // refreshed through it whether or not there were warnings or an error.
        new UserSettingsService(getEpicConnection()).send(hideCompletedSetting, this, (host, warnings, error) -> {
            host.getListHost().refreshPatients();
            return Unit.INSTANCE;
        });
        // Invalidated immediately, before the update's reply arrives.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void setNode(PatientListModel node)
    {
        // A null node is stored without loading or showing anything. Patients are loaded, and any
        // empty-list header or message set up, before the list is shown.
        this.node = node;
        if(node != null)
        {
            loadPatients();
            notifyListChanged();
        }
    }

    /**
     * Replaces the list header with a sign-in title, subtitle and click handler, arms
     * signInPending, and then refreshes the list.
     */
    public void showSignInPrompt()
    {
        setHeader(new PatientListViewFragment.PatientListViewHeader() {
            @Override
            public String getSubtitle() {
                return getString(BrainStrings.brain_sign_in_subtitle);
            }

            @Override
            public View.OnClickListener getClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(signInPending)
                        {
                            startSignInActivity();
                            signInPending = false;
                        }
                    }
                };
            }

            @Override
            public String getTitle() {
                return getString(BrainStrings.brain_sign_in_title);
            }
        });

        signInPending = true;
        refreshContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so each fragment
        // instance gets its own.
        sharedViewModel = ViewModelProviders.of(this).get(BrainSharedViewModel.class);

        // Schedule values go to onDateRangeChanged, patient-state maps go to onScheduleUpdated,
        // and error events go to showMessage.
        sharedViewModel.getSchedule().observe(this, dateRange -> {
            BrainPatientListFragment.this.onDateRangeChanged(dateRange);
        });
        sharedViewModel.getPatientStates().observe(this, schedule -> {
            BrainPatientListFragment.this.onScheduleUpdated(schedule);
        });
        sharedViewModel.getErrorEvents().observe(this, message -> {
            BrainPatientListFragment.this.showMessage(message);
        });

        sharedViewModel.setMultiPatientBrain(true);
        this.getLifecycle().addObserver(sharedViewModel);
    }

}
