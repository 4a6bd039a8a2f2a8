/*
 * Runs the lab patient list: the base list loads patients, and this class adds the show-taken
 * filter, an automatic refresh timer, vibration when a timed refresh brings back a changed list,
 * and a take/put-back popup for each patient. A timed refresh runs as a loop: refreshList stores
 * the current model, the request goes out, and handlePatientListResponse compares the new list
 * with the stored one, may vibrate, clears the stored model and arms the timer again. Opening the
 * popup stops the timer, and onTakeResult or onDeferred restarts it. The presenter and adapter
 * read isTakenEnabled and isShowServiceUnit and call openPatient through the presenter's
 * callbacks.
 */
package com.brivitra.clinical.lab.patientlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brivitra.communication.Command;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.ApplicationOverride;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.patientmanagement.ResourceIds;
import com.brivitra.patientmanagement.StringResources;
import com.brivitra.patientmanagement.patientlist.PatientListFragment;
import com.brivitra.patientmanagement.patientlist.command.GetPatientListData;
import com.brivitra.patientmanagement.patientlist.model.LabProperties;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;
import com.brivitra.patientmanagement.patientlist.view.PatientListViewFragment;
import com.brivitra.clinical.lab.services.WorkflowActivity;

import app.resource.ids.AppIds;
import app.resource.ids.AppMenus;
import app.resource.ids.AppStrings;
import app.alerts.core.TakePutBackFragment;
import app.alerts.core.TakePutBackLauncher;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@ApplicationOverride
public class LabPatientListFragment extends PatientListFragment implements LabPatientListPresenter.PresenterCallbacks, TakePutBackFragment.Host {

    /**
     * Holds at most one pending refresh, because scheduleRefresh always cancels the old timer
     * before it creates a new one; null means no refresh is scheduled.
     */
    private Timer timer;
    /**
     * Delay before an automatic refresh, in milliseconds, read from the RefreshTimer setting in
     * seconds; 0 or a negative value turns automatic refresh off.
     */
    private int refreshTimerInterval;
    /**
     * Length of the update vibration in milliseconds, read from the VibrateDuration setting in
     * seconds; 0 or less turns vibration off.
     */
    private int vibrateInterval;

    /**
     * Copy of the list saved by refreshList just before a timed refresh; it is non-null only until
     * the next response is handled, so manual loads never vibrate.
     */
    private PatientListModel patientListModel;

    private boolean isTakeEnabled;
    /**
     * Saved in the default shared preferences under SHOW_TAKEN_PREFERENCE, but read back only when
     * take is enabled; otherwise it stays false.
     */
    private boolean showTaken;

    /**
     * Replaced by each response that has a body; when the response is null, the last value is
     * kept.
     */
    private boolean showServiceUnit = false;

    /**
     * Patient whose take/put-back popup is open; setResponsibility2 writes the popup's result into
     * it.
     */
    private PLPatient selectedPatient;

    private Vibrator vibrator;

    @Override
    public boolean isShowServiceUnit() {
        return showServiceUnit;
    }

    @Override
    public void setResponsibility(LabProperties.Responsibility value) {
        // Does nothing until a patient has been opened, or when that patient has no lab
        // properties.
        if (selectedPatient != null && selectedPatient.getLabProperties() != null)
        {
            selectedPatient.getLabProperties().setResponsibility(value);
        }
    }

    /** Required. Gets the class of the view fragment used as the primary view of this {@link PatientListFragment}.
     *
     * @return The {@link LabPatientListPresenter} class. */
    @Override
    protected Class<? extends PatientListViewFragment> getDefaultViewFragmentClass() {
        return LabPatientListPresenter.class;
    }

    /**  Convenience method for creating new request objects.
     *
     * @return A new request that is ready to be sent to the server. */
    @Override
    protected GetPatientListData.Request createRequest() {
        GetPatientListData.Request request = super.createRequest();
        // Every request built here carries the current filter, so toggling showTaken changes the
        // next load.
        request.setShowTaken(showTaken);
        return request;
    }

    /** Required. Gets menus to add to the Patient List. */
    @Override
    protected ArrayList<Integer> getMenuIds() {
        ArrayList<Integer> menuIds = new ArrayList<>();
        menuIds.add(StringResources.supplyDocumentationAdapter);
        menuIds.add(AppMenus.labPatientListMenu);
        return menuIds;
    }

    /** Gets the {@link WorkflowActivity}.
     *
     * @return The {@link WorkflowActivity} for this {@link LabPatientListFragment}. */
    @Override
    public WorkflowActivity getWorkflowActivity() {
        return WorkflowActivity.PatientList;
    }

    /** Override. Hides the spinner and resumes refreshing. */
    @Override
    public void onDeferred() {
        // A deferral is handled like a take result: the spinner is hidden, the timer restarts and
        // the popup is dismissed.
        onTakeResult(false);
    }

    /** Overrides. Also cancels scheduled refresh. */
    @Override
    public void requestPatientList() {
        // Stops a pending timer so it cannot send a second request while this one is in flight;
        // the response arms the next one.
        cancelRefresh();
        super.requestPatientList();
    }

    /** Overrides. Also schedules the next refresh of the patient list. */
    @Override
    public void handlePatientListResponse(Command<GetPatientListData.Request, GetPatientListData.Response> command) {
        super.handlePatientListResponse(command);

        if (command.getResponse() != null) {
            showServiceUnit = command.getResponse().getShowServiceUnit();
        }

        // Vibrates only when this response answers refreshList, the only method that sets the
        // stored model.
        if (patientListModel != null) {
            vibrateOnUpdate();
        }
        // Cleared so that a later manual load is not compared against an old copy.
        patientListModel = null;

        // The next refresh is timed from when this response arrives, not from when it was sent, so
        // refreshes never overlap.
        scheduleRefresh();
    }

    /** Override. Indicates if the TakePutBack functionality is enabled. */
    @Override
    public boolean isTakenEnabled() {
        return isTakeEnabled;
    }

    /** Initializes internal fields. Reads settings to determine
     * if take/put back is enabled and configures the other settings. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EpicSettings settings = getEpicSettings();
        // Without settings, take stays disabled and both intervals stay 0, so the list neither
        // refreshes by itself nor vibrates.
        if (settings != null) {
            isTakeEnabled = TakePutBackLauncher.isLabTakeEnabled(settings);
            if (isTakeEnabled) {
                //Load showTaken preference
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                showTaken = prefs.getBoolean(SHOW_TAKEN_PREFERENCE, false);
            }

            String timerString = settings.getSetting("RefreshTimer");
            if (!TextHelper.isEmptyOrBlank(timerString, false)) {
                try {
                    //Convert seconds to milli seconds
                    refreshTimerInterval = Integer.parseInt(timerString) * 1000;
                }
                catch(NumberFormatException e) {
                    refreshTimerInterval = 0;
                }
            }
            String vibrateString = settings.getSetting("VibrateDuration");
            if (!TextHelper.isEmptyOrBlank(vibrateString, false)) {
                try {
                    //Convert seconds to milli seconds
                    vibrateInterval = Integer.parseInt(vibrateString) * 1000;
                }
                catch(NumberFormatException e) {
                    vibrateInterval = 0;
                }
            }
        }
    }

    /** Overrides Fragment. Adds the show taken menu if the patient list is loaded.
     *
     * @param menu The options menu in which to place the item(s).
     * @param inflater The inflater used to create this menu. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The filter menu is added only after a list has loaded; onPrepareOptionsMenu decides
        // which of its two items is shown.
        if (getPatientList() != null) {
            inflater.inflate(AppMenus.takenFilterMenu, menu);
        }
    }

    /** Overrides. Does nothing. */
    @Override
    protected void updateSortMenuChecks(Menu menu) {
    }

    /** Overrides Fragment. Handles selection of the items that toggle showing taken patients.
     *
     * @param item The Toolbar menu that was tapped. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items flip the same flag; only one of them is visible at a time, so the visible one
        // shows which way the flip goes.
        if (item.getItemId() == AppIds.showTakenMenuItem || item.getItemId() == AppIds.hideTakenMenuItem) {
            toggleShowTaken();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Overrides Patient List. Cancels the timer from schedule refresh. */
    @Override
    public void onPause() {
        super.onPause();
        // Stops automatic refresh while the fragment is paused; onResume starts it again.
        cancelRefresh();
    }

    /** Overrides Fragment. Hides three of the base list's menu items.
     * If take is enabled, shows the item that shows taken patients while they are hidden,
     * and the item that hides them while they are shown.
     *
     * @param menu A list of menu items that can be hidden or changed depending on the selected patient(s) in this list. */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        setMenuItemVisible(menu, ResourceIds.patientActionsMenuItem, false);
        setMenuItemVisible(menu, ResourceIds.listOptionsMenuItem, false);
        setMenuItemVisible(menu, ResourceIds.patientInfoMenuItem, false);

        boolean showTake = false;
        boolean showPutBack = false;
        // With take disabled, both filter items stay hidden. With take enabled, "show taken" is
        // visible while taken patients are hidden, and "hide taken" is visible while they are
        // shown.
        if (isTakeEnabled) {
            showTake = !showTaken;
            showPutBack = showTaken;
        }

        setMenuItemVisible(menu, AppIds.showTakenMenuItem, showTake);
        setMenuItemVisible(menu, AppIds.hideTakenMenuItem, showPutBack);
    }

    private void setMenuItemVisible(Menu menu, int resourceId, boolean visible) {
        MenuItem item = menu.findItem(resourceId);
        // An item that is not in this menu is skipped instead of failing.
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /** Overrides Patient List. Refreshes the patients if the list is loaded, otherwise schedules a refresh. */
    @Override
    public void onResume() {
        super.onResume();

        // A loaded list refreshes at once; otherwise only the timer is armed, so the first
        // automatic refresh comes one interval later.
        if (getPatientList() != null) {
            refreshPatients();
        }
        else {
            scheduleRefresh();
        }
    }

    /** Inherited from {@link com.brivitra.clinical.lab.patientlist.LabPatientListPresenter.PresenterCallbacks}
     * Required. Opens the patient by showing Take Putback, unless the server is read only.
     *
     * @param patient The patient we're opening
     */
    @Override
    public void openPatient(PLPatient patient) {
        // On a read-only server, tapping the icon does nothing.
        if (!getEpicConnection().getServerInfo().isReadOnly()) {
            // The timer stops before the popup opens, so a refresh cannot replace the list while a
            // patient is being taken or put back.
            showProgressAndPause();

            selectedPatient = patient;
            TakePutBackLauncher.showTakePutBack(this, patient);
        }
    }

    private void refreshList() {
        // Saves the current list so that handlePatientListResponse can tell whether the refresh
        // changed anything.
        patientListModel = getPatientList();
        refreshPatients();
    }

    /** Vibrates the phone if the vibrate interval is positive and the patient lists are different. */
    private void vibrateOnUpdate() {
        if (vibrateInterval <= 0) {
            //Vibrate is disabled
            return;
        }
        PatientListModel newPatientList = getPatientList();
        // Compares the new list against the copy saved before the refresh; a missing new list
        // never triggers vibration.
        if (newPatientList != null && newPatientList.isDifferentFrom(patientListModel)) {
            if (vibrator == null) {
                // The system vibrator is looked up the first time it is needed and kept; if it is
                // missing, nothing vibrates.
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (vibrator != null) {
                vibrator.vibrate(vibrateInterval);
            }
        }
    }

    private void hideProgressAndResume() {
        hideProgressDialog();

        // Allow the list to refresh
        scheduleRefresh();

        setLoading(true);
    }

    private void showProgressAndPause() {
        showProgressDialog(getString(AppStrings.loadingMessage), false);

        // Stop the refresh timer
        cancelRefresh();

        setLoading(false);
    }

    /** Override from {@link TakePutBackFragment.Host}.
     * Hides our spinner, notifies the adapter of a data change
     * and dismisses the Take-Putback Popup.
     *
     *@param wasOpened This is not used.
     */
    @Override
    public void onTakeResult(boolean wasOpened) {
        // Restarts the timer before the popup is dismissed, and redraws rows so that a
        // responsibility changed through setResponsibility2 shows up.
        hideProgressAndResume();
        getRecyclerAdapter().notifyDataSetChanged();
        TakePutBackLauncher.dismissTakePutBack(this);
    }

    /** Does nothing on the Lab list. */
    @Override
    public void loadQuickTasks() {
    }

    /** Schedules a refresh after refreshTimerInterval milliseconds. Does nothing if we don't have a refresh interval,
     * or while the fragment is not resumed (onResume schedules again). */
    private void scheduleRefresh()
    {
        // Cancels any old timer first, so two timer tasks can never both call refreshList.
        if (refreshTimerInterval > 0 && isResumed()) {
            cancelRefresh();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so the refresh is posted to
                    // the main looper and the list is touched only on the UI thread.
                    new Handler(getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    });
                }
            }, refreshTimerInterval);

        }

    }

    private void cancelRefresh() {
        if (timer != null) {
            // A cancelled Timer cannot take new tasks, so it is dropped and scheduleRefresh
            // creates a new one.
            timer.cancel();
            timer = null;
        }
    }

    private void toggleShowTaken() {
        showTaken = !showTaken;
        // Saves the choice so that the next onCreate restores it; apply writes in the background.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        prefs.putBoolean(SHOW_TAKEN_PREFERENCE, showTaken);
        prefs.apply();
        refreshPatients();
    }

    private static final String SHOW_TAKEN_PREFERENCE = "LAB_PATIENT_LIST_SHOW_TAKEN_PREFERENCES";
}
