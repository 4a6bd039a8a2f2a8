/*
 * Holds the shift schedule and each patient's load state for the brain screen, fetching settings
 * first and then patient tasks and events in batches. setPatients, updatePatients and the ON_START
 * handler refreshTasks either request settings or start loading patients, depending on whether a
 * schedule exists, the patient count fits the limit and the shift has not ended. applySettings
 * builds a fresh ShiftSchedule and starts loading, and loadPatients marks patients Loading and
 * sends the first tasks command. Each tasks result applies schedules or marks errors, then
 * loadLoadingPatients sends the next batch of still-Loading patients, so batches go out one after
 * another. Errors go to errorEvents, which is cleared before every new command.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.clinical.brain.communication.GetPatientTasksAndEvents;
import com.brivitra.clinical.brain.communication.GetSettings;
import com.brivitra.clinical.brain.model.BrainSchedule;
import com.brivitra.clinical.brain.model.LoadState;
import com.brivitra.clinical.brain.model.Patient;
import com.brivitra.clinical.brain.model.Schedule;
import com.brivitra.clinical.brain.model.ShiftSchedule;
import com.brivitra.clinical.brain.model.ShiftWindow;
import com.brivitra.clinical.brain.model.UserMessage;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.util.DateUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BrainSharedViewModel extends ConnectionViewModel implements LifecycleObserver {
    /**
     * Replaced wholesale by setPatients; loadLoadingPatients and refreshTasks read it later to
     * decide which patients still need a request.
     */
    private List<Patient> patients;
    /**
     * Unset until applySettings succeeds; the only ShiftSchedule given to scheduleData is built
     * there after this field is assigned, which is what lets isShiftInFuture read it whenever a
     * schedule exists.
     */
    private ShiftWindow shiftInfo;
    private final MutableLiveData<ShiftSchedule> scheduleData;
    /**
     * The same object as scheduleData, typed as LiveData so callers of getSchedule cannot set
     * values on it.
     */
    private final LiveData<ShiftSchedule> scheduleLiveData;
    private final MutableLiveData<Map<String, BrainSchedule>> patientStateData;
    private final LiveData<Map<String, BrainSchedule>> patientStateLiveData;
    /**
     * Receives null from clearErrors before every command, so observers see a cleared message
     * before any new error.
     */
    private final MutableLiveData<UserMessage> errorEvents;
    private boolean canCreateTasks;
    /**
     * Starts at 1, so before any settings response only a one-patient list passes
     * isPatientCountWithinLimit.
     */
    private int maxPatientCount;
    /**
     * Copied into every tasks request built by loadTasks.
     */
    private boolean multiPatientBrain;

    public BrainSharedViewModel(Application application) {
        super(application);

        patients = kotlin.collections.CollectionsKt.emptyList();
        maxPatientCount = 1;

        scheduleData = new MutableLiveData<>();
        // Both fields name one object, so reads through either see the same schedule.
        scheduleLiveData = scheduleData;

        patientStateData = new MutableLiveData<>();
        patientStateLiveData = patientStateData;

        errorEvents = new MutableLiveData<>();
    }

    public final MutableLiveData<UserMessage> getErrorEvents() {
        return errorEvents;
    }

    // Can the user create tasks?
    public final boolean getCanCreateTasks() {
        return canCreateTasks;
    }

    // The patient count must be between 1 and maxPatientCount inclusive.
    public final boolean isPatientCountWithinLimit() {
        // Example: with maxPatientCount 3, lists of 1 to 3 patients pass, while an empty list or 4
        // patients fail.
        int maxCount = maxPatientCount;
        int size = patients.size();

        return 1 <= size && size <= maxCount;
    }

    // Get a LiveData containing the map of patient id to their BrainSchedule
    public final LiveData<Map<String, BrainSchedule>> getPatientStates() {
        return patientStateLiveData;
    }

    public final LiveData<ShiftSchedule> getSchedule() {
        return scheduleLiveData;
    }

    /**
     * With no schedule this returns false; otherwise it returns the negation of the schedule's
     * isLoaded flag (completed items shown), which processTasksResult sets to the negation of the
     * response's hideCompleted.
     */
    public final boolean isCompletedHidden() {
        ShiftSchedule shiftSchedule = scheduleData.getValue();
        return shiftSchedule != null && !shiftSchedule.isLoaded();
    }

    public final boolean hasSchedule() {
        return scheduleLiveData.getValue() != null;
    }

    // Update the patients list and load data for them.
    public final void setPatients(List<Patient> brainPatients, boolean loadSettings) {
        // The list is stored before the checks, so a later refreshTasks uses it even when no
        // loading starts now.
        patients = brainPatients;
        // Without a schedule, a count within the limit and a shift that has not ended, only
        // settings can be requested, and only when the caller asks for it.
        if (!hasSchedule() || !isPatientCountWithinLimit() || !isShiftInFuture()) {
            if (loadSettings) {
                loadSettings();
            }
            return;
        }
        ShiftSchedule shiftSchedule = scheduleData.getValue();
        if (shiftSchedule != null) {
            // Carries each patient's last load time over from the existing schedule, or null for
            // patients it has no entry for, before loading starts.
            for (Patient patient : brainPatients) {
                BrainSchedule schedule = (BrainSchedule) shiftSchedule.getSchedules().get(patient.getPatientID());
                patient.setLastLoadedTime(schedule != null ? schedule.getLoadTimeStamp() : null);
            }

            loadPatients(brainPatients, shiftSchedule);
        }
    }

    public final void setMultiPatientBrain(boolean multiPatientBrain) {
        this.multiPatientBrain = multiPatientBrain;
    }

    /**
     * Runs on ON_START of the observed lifecycle. Unlike setPatients, it requests settings only
     * when the count is within the limit, so an empty or oversized list sends no settings command.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void refreshTasks() {
        if (!hasSchedule() || !isPatientCountWithinLimit() || !isShiftInFuture()) {
            if (isPatientCountWithinLimit()) {
                loadSettings();
            }
            return;
        }
        ShiftSchedule shiftSchedule = scheduleLiveData.getValue();
        // Schedule might have been set to null due to error
        if (shiftSchedule != null) {
            loadPatients(patients, shiftSchedule);
        }
    }

    // Set/load specific patients' data.
    public final void updatePatients(List<Patient> patients) {
        setPatients(patients, true);
    }

    /**
     * loadPatients on the schedule runs first, so that setPatientsState can find entries to mark
     * Loading; patients without an entry are skipped.
     */
    private final void loadPatients(List<Patient> patients, ShiftSchedule userShiftSchedule) {
        userShiftSchedule.loadPatients(patients);

        // Mark all patients as loading.
        setPatientsState(userShiftSchedule, patients, LoadState.Loading);

        // Batch size is the whole list when every schedule in the map is already Loaded, otherwise
        // 5; for example, 12 patients with any entry not Loaded give 5.
        int maxLimit = areAllLoaded() ? patients.size() : 5;
        patientStateData.setValue(userShiftSchedule.getSchedules());

        List<Patient> batches = kotlin.collections.CollectionsKt.take(patients, maxLimit);
        loadTasks(batches, userShiftSchedule);
    }

    /**
     * Collects patients whose entry is still Loading, meaning no result has arrived for them yet.
     * Patients marked Error or with no entry are skipped, so failed batches are not resent here.
     */
    private final void loadLoadingPatients() {
        ShiftSchedule userShiftSchedule = scheduleData.getValue();
        if (userShiftSchedule != null) {
            Iterable allPatients = this.patients;
            Collection loadingPatients = new ArrayList();
            for (Object element : allPatients) {
                Patient it = (Patient) element;
                BrainSchedule schedule = (BrainSchedule) userShiftSchedule.getSchedules().get(it.getPatientID());
                if (isLoading(schedule)) {
                    loadingPatients.add(element);
                }
            }
            // Uses the same limit of 5 as the first batch in loadPatients; an empty result stops
            // the chain of requests.
            List patients = kotlin.collections.CollectionsKt.take((List) loadingPatients, 5);
            if (!patients.isEmpty()) {
                loadTasks(patients, userShiftSchedule);
            }
        }
    }

    /**
     * Without an authenticated connection it returns silently, and a later setPatients or ON_START
     * call is what tries again.
     */
    private final void loadSettings() {
        Connection connection = getEpicConnection();
        if (!(connection != null ? connection.isConnectionAuthenticated() : false)) {
            return;
        }
        clearErrors();

        GetSettings.Request request = new GetSettings.Request();
        Command<GetSettings.Request, GetSettings.Response> settingsCommand = new Command<>(getEpicConnection(),
                "Epic.Mobile.Brain.GetSettings", request, GetSettings.Response.class);
        settingsCommand.addOption(ConnectionOption.SuppressConnectionErrors);
        // The response comes back through SettingsCallback into processSettingsResult.
        settingsCommand.beginExecute(this, new SettingsCallback());
    }

    /**
     * The shift end is the schedule's day start rounded by shiftInfo plus one interval; the result
     * is true while the current minute, truncated, is still before that end, and false when there
     * is no schedule.
     */
    private final boolean isShiftInFuture() {
        Object schedule = scheduleLiveData.getValue();
        if (schedule != null) {
            ShiftSchedule shiftSchedule = (ShiftSchedule) schedule;
            ShiftWindow shiftInfo = this.shiftInfo;
            Date shiftRoundedStart = shiftInfo.roundToInterval(shiftSchedule.getDayStart());
            ShiftWindow shiftInfo2 = this.shiftInfo;
            Date shiftRoundedEnd = shiftInfo2.addInterval(shiftRoundedStart);
            Date truncateToMinute = DateUtils2.truncateToMinute(new Date());
            return truncateToMinute.before(shiftRoundedEnd);
        }
        return false;
    }

    private final boolean isLoaded(BrainSchedule schedule) {
        // A null schedule has no state, so it counts as neither Loaded nor Loading.
        return (schedule != null ? schedule.getLoadState() : null) == LoadState.Loaded;
    }

    private final boolean isLoading(BrainSchedule schedule) {
        return (schedule != null ? schedule.getLoadState() : null) == LoadState.Loading;
    }

    /**
     * False when there is no schedule or the map is empty; otherwise true only if every entry is
     * Loaded. Example: {A: Loaded, B: Loading} gives false.
     */
    private final boolean areAllLoaded() {
        Object colCondition;
        ShiftSchedule shiftSchedule = scheduleLiveData.getValue();
        Map map = shiftSchedule != null ? shiftSchedule.getSchedules() : null;
        if (map != null && !map.isEmpty()) {
            Collection<BrainSchedule> values = map.values();
            Collection collection = values;
            if (collection.isEmpty()) {
                colCondition = true;
            } else {
                colCondition = true;
                Iterator iter = values.iterator();
                while (iter.hasNext()) {
                    BrainSchedule it = (BrainSchedule) iter.next();
                    if (!isLoaded(it)) {
                        colCondition = false;
                        break;
                    }
                }
            }
            if (((Boolean) colCondition).booleanValue()) {
                return true;
            }
        }

        return false;
    }

    private final void loadTasks(List<Patient> patients, ShiftSchedule userShiftSchedule) {
        Connection connection = getEpicConnection();
        // Nothing is sent for an empty batch or an unauthenticated connection; the caller gets no
        // signal either way.
        if (!(((connection != null ? connection.isConnectionAuthenticated() : false) && !patients.isEmpty()))) {
            return;
        }
        clearErrors();

        GetPatientTasksAndEvents.Request request = new GetPatientTasksAndEvents.Request();

        // The request spans the schedule's shift start to shift end and asks for earlier tasks
        // too.
        request.setLoadPreviousTasks(true);
        request.setIsMultiPatientBrain(multiPatientBrain);
        Date shiftStart = userShiftSchedule.getShiftStart();
        Date shiftEnd = userShiftSchedule.getShiftEnd();

        request.setStartTime(shiftStart);
        request.setEndTime(shiftEnd);
        // The batch is copied into a new list, so later changes to the caller's list do not alter
        // the request; processTasksResult reads this list back on error.
        request.setPatients((new ArrayList<>(patients)));

        Command<GetPatientTasksAndEvents.Request, GetPatientTasksAndEvents.Response> tasksCommand = new Command<>(
                getEpicConnection(), "Epic.Mobile.Brain.GetPatientTasksAndEvents", request,
                GetPatientTasksAndEvents.Response.class);
        tasksCommand.addOption(ConnectionOption.SuppressConnectionErrors);
        tasksCommand.beginExecute(this, new TasksCallback());
    }

    /**
     * BrainSchedule entries change in place, so the current map is passed back to the holder after
     * each change instead of building a new map.
     */
    private final void notifyPatientStates(MutableLiveData<Map<String, BrainSchedule>> liveData) {
        Map newMap = liveData.getValue();
        liveData.setValue(newMap);
    }

    /**
     * Only the failed batch is marked Error, which also removes those patients from the Loading
     * set that loadLoadingPatients walks.
     */
    private final void handleTasksError(String errorText, List<Patient> patients) {
        ShiftSchedule shiftSchedule = scheduleData.getValue();
        if (shiftSchedule != null) {
            setPatientsState(shiftSchedule, patients, LoadState.Error);
            notifyPatientStates(patientStateData);
        }

        errorEvents.setValue(new UserMessage.ResolvableText(errorText));
    }

    private final void processTasksResult(
            Command<GetPatientTasksAndEvents.Request, GetPatientTasksAndEvents.Response> command) {
        if (command.hasError()) {
            CommandError error = command.getError();
            String message = error.getLocalizedMessage();

            GetPatientTasksAndEvents.Request request = command.getRequest();
            List patients = request.getPatients();

            // The patients come from the request itself, because the callback carries no other
            // record of which batch failed.
            handleTasksError(message, patients);
        } else {
            ShiftSchedule shiftSchedule = scheduleData.getValue();
            if (shiftSchedule != null) {
                GetPatientTasksAndEvents.Response response = command.getResponse();
                // Sets the schedule's loaded flag to the negation of hideCompleted from the
                // response.
                shiftSchedule.setLoaded(!response.getHideCompleted());
                // The batch's patients leave Loading even when the response carries no schedule
                // for them, so loadLoadingPatients does not send the same batch again.
                setPatientsState(shiftSchedule, command.getRequest().getPatients(), LoadState.Loaded);
            }

            GetPatientTasksAndEvents.Response response = command.getResponse();
            applySchedules(response.getPatientSchedules());
        }

        // Runs after both success and failure, so one failed batch does not stop the remaining
        // ones.
        loadLoadingPatients();
    }

    private final void applySchedules(Map<String, Schedule> schedules) {
        // A response without a schedules map adds no schedules; the batch's Loaded states are
        // still passed on.
        if (schedules == null) {
            notifyPatientStates(patientStateData);
            return;
        }
        ShiftSchedule userShiftSchedule = scheduleData.getValue();
        if (userShiftSchedule != null) {
            userShiftSchedule.loadSchedules(schedules);

            notifyPatientStates(patientStateData);
        }
    }

    private final void postSettingsError(CommandError error) {
        errorEvents.setValue(new UserMessage.Command(error));

        // Dropping the schedule makes hasSchedule false, so the next setPatients or refreshTasks
        // call asks for settings again.
        scheduleData.setValue(null);
    }

    private final void processSettingsResult(Command<GetSettings.Request, GetSettings.Response> command) {
        if (command.hasError()) {
            CommandError error = command.getError();

            postSettingsError(error);
        } else {
            GetSettings.Response response = command.getResponse();

            applySettings(response);
        }
    }

    private final void applySettings(GetSettings.Response response) {
        // Stored before the shift window is checked, so it is kept even when the window cannot be
        // built.
        maxPatientCount = response.getMaxPatientCount();

        Date loadInstant = DateUtils2.currentMinute();

        ShiftWindow shiftInfo = ShiftWindow.factory.create(loadInstant, response);
        // When no window can be built, a titled error is posted, and shiftInfo, canCreateTasks and
        // the current schedule stay as they were.
        if (shiftInfo == null) {
            errorEvents.setValue(
                    new UserMessage.TitledMessage(BrainStrings.errorTitleResId, BrainStrings.errorMessageResId));
            return;
        }
        this.shiftInfo = shiftInfo;
        canCreateTasks = response.getCanCreateTasks();

        // Every settings response replaces the schedule with a new, empty one, so earlier
        // per-patient states are discarded.
        ShiftSchedule shiftSchedule = new ShiftSchedule(shiftInfo);
        scheduleData.setValue(shiftSchedule);
        if (isPatientCountWithinLimit() && !areAllLoaded()) {
            loadPatients(patients, shiftSchedule);
        }
    }

    private final void clearErrors() {
        errorEvents.setValue(null);
    }

    /**
     * Runs on ON_STOP and cancels every command in flight; patients left Loading are requested
     * again on the next ON_START through refreshTasks.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private final void cancelCommands() {
        getCommandCollection().cancelAll();
    }

    /**
     * Patients with no entry in the schedule map are skipped without error.
     */
    private final void setPatientsState(ShiftSchedule userShiftSchedule, List<Patient> patients, LoadState state) {
        Map schedules = userShiftSchedule.getSchedules();

        for (Patient it : patients) {
            BrainSchedule brainSchedule = (BrainSchedule) schedules.get(it.getPatientID());
            if (brainSchedule != null) {
                brainSchedule.setLoadState(state);
            }
        }
    }

    /**
     * Receives the settings result and passes it on to processSettingsResult; a null view model is
     * ignored.
     */
    public static final class SettingsCallback
            extends ServiceCallback<GetSettings.Request, GetSettings.Response, BrainSharedViewModel> {
        SettingsCallback() {
        }

        // Callback friend method, loading Settings, that executes when completed;
        // using BrainSharedViewModel as the ViewModel
        @Override
        public void didFinish(BrainSharedViewModel viewModel, Command<GetSettings.Request, GetSettings.Response> command) {
            if (viewModel != null) {
                viewModel.processSettingsResult(command);
            }
        }
    }

    /**
     * Receives each tasks batch result and passes it on to processTasksResult; a null view model
     * is ignored.
     */
    public static final class TasksCallback extends
            ServiceCallback<GetPatientTasksAndEvents.Request, GetPatientTasksAndEvents.Response, BrainSharedViewModel> {
        TasksCallback() {
        }

        //Callback friend method, loading Tasks and Events, that executes when completed
        @Override
        public void didFinish(BrainSharedViewModel viewModel,
                                 Command<GetPatientTasksAndEvents.Request, GetPatientTasksAndEvents.Response> command) {
            if (viewModel != null) {
                viewModel.processTasksResult(command);
            }
        }
    }
}
