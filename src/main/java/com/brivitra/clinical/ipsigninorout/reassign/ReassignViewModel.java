/*
 * State of the reassign screen, shared through its parent fragment: the patients a sign-in or
 * sign-out left over (ReassignModel rows), the ones selected, the provider each gets, and the
 * Reassign request that hands them over (ReassignService).
 */
package com.brivitra.clinical.ipsigninorout.reassign;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.clinical.ipsigninorout.ReassignResult;
import com.brivitra.clinical.ipsigninorout.communication.FailedAssignmentsData;
import com.brivitra.clinical.ipsigninorout.communication.Patient;
import com.brivitra.clinical.ipsigninorout.communication.Reassign;
import com.brivitra.clinical.ipsigninorout.reassign.model.ReassignType;
import com.brivitra.communication.Command;
import com.brivitra.core.Record;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * Registers itself with the service in the constructor, so every Reassign result comes back
 * through onReassignFinished.
 */
public final class ReassignViewModel extends ViewModel implements ReassignService.ReassignCallback {
    private final ReassignService service;
    /**
     * Rows in the order of the loaded patients; list positions are the positions the adapter binds
     * and reports.
     */
    private final List<ReassignModel> models = new ArrayList<>();
    /**
     * Stays SIGN_IN when the argument is null or matches no ReassignType value.
     */
    private ReassignType type = ReassignType.SIGN_IN;
    /**
     * This flag and dialogShowing are only stored here for the screen and never read by this
     * class.
     */
    private boolean initialized;
    private boolean dialogShowing;
    /** The provider just chosen; null once it is given to the selected rows. */
    private final MutableLiveData<Record> provider = new MutableLiveData<>();
    /**
     * Each result is wrapped in a new ReassignResult; the Unit payload only signals that the event
     * happened.
     */
    private final MutableLiveData<ReassignResult<Unit>> successEvent = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<Unit>> failureEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    /**
     * Set by updateCount, so it holds the number of rows that have a provider, not the number
     * checked.
     */
    private final MutableLiveData<Integer> selectedCount = new MutableLiveData<>(0);

    public ReassignViewModel(ReassignService service) {
        this.service = service;
        service.setCallback(this);
    }

    /** Takes the screen's arguments once; every patient starts selected. */
    public void initialize(Integer reassignType, FailedAssignmentsData data) {
        // Runs once: once rows exist, later calls do nothing. A call with null data or a null
        // patient list leaves the list empty, so a later call can still fill it.
        if (!models.isEmpty() || data == null || data.getPatients() == null) {
            return;
        }
        // Matches by int value, e.g. 1 gives SIGN_OUT; with no match the default stays.
        for (ReassignType candidate : ReassignType.values()) {
            if (reassignType != null && candidate.getValue() == reassignType) {
                type = candidate;
            }
        }
        for (Patient patient : data.getPatients()) {
            // Every row starts checked; no provider is passed in.
            models.add(new ReassignModel(patient.getId(), patient.getName(), patient.getMrn(), true));
        }
        // Publishes the count of rows with a provider for the freshly built list.
        updateCount();
    }

    public List<ReassignModel> getModels() {
        return models;
    }

    public ReassignType getType() {
        return type;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isPatientDialogShowing() {
        return dialogShowing;
    }

    public void setDialogShowing(boolean showing) {
        this.dialogShowing = showing;
    }

    public void setSelected(int position, boolean selected) {
        // The position must be a valid index into models, or get throws.
        models.get(position).setSelected(selected);
    }

    /** The IDs of the selected patients. */
    public Set<String> getSelectedPatients() {
        // LinkedHashSet keeps the list order and keeps a repeated ID only once.
        Set<String> selected = new LinkedHashSet<>();
        for (ReassignModel model : models) {
            if (model.isSelected()) {
                selected.add(model.getPatientCsn());
            }
        }
        return selected;
    }

    /** Gives the provider to the selected patients, which are then no longer selected. */
    public void setProvider(Record chosen) {
        // Observers of the provider LiveData see the chosen record first and then null.
        provider.setValue(chosen);
        for (ReassignModel model : models) {
            if (model.isSelected()) {
                // E.g. A and B checked, C not: A and B get this provider and are unchecked, while
                // C keeps whatever provider it had.
                model.setProvider(chosen);
                model.setSelected(false);
            }
        }
        updateCount();
        // Clearing it afterwards means a later observer receives null, not the provider already
        // given out.
        provider.setValue(null);
    }

    /** The number of patients that have a provider to go to. */
    private void updateCount() {
        int count = 0;
        for (ReassignModel model : models) {
            // Counts rows with a provider whether or not they are checked.
            count += model.getProvider() != null ? 1 : 0;
        }
        selectedCount.setValue(count);
    }

    /** Sends the patients that have a provider; with none there is nothing to send. */
    public void onReassignClicked() {
        // The two lists are parallel: index i pairs a patient ID with its provider's record ID.
        ArrayList<String> patientIds = new ArrayList<>();
        ArrayList<String> providerIds = new ArrayList<>();
        for (ReassignModel model : models) {
            if (model.getProvider() != null) {
                patientIds.add(model.getPatientCsn());
                providerIds.add(model.getProvider().getRecordID());
            }
        }
        // Nothing is sent when no row has a provider or while an earlier request is still loading.
        if (patientIds.isEmpty() || Boolean.TRUE.equals(loading.getValue())) {
            return;
        }
        // Set before sending, so a second click before the result arrives returns at the check
        // above.
        loading.setValue(true);
        service.reassign(new Reassign.Request(type.getValue(), patientIds, providerIds));
    }

    @Override
    public void onReassignFinished(Command<Reassign.Request, Reassign.Response> command) {
        // Loading is cleared before either event fires, so observers see the request as finished.
        loading.setValue(false);
        // Any command error gives the failure event; otherwise the success event fires.
        if (command.getError() != null) {
            failureEvent.setValue(new ReassignResult<>(Unit.INSTANCE));
        } else {
            successEvent.setValue(new ReassignResult<>(Unit.INSTANCE));
        }
    }

    public LiveData<Record> getProviderLiveData() {
        return provider;
    }

    public LiveData<ReassignResult<Unit>> getSuccessEvent() {
        return successEvent;
    }

    public LiveData<ReassignResult<Unit>> getFailureEvent() {
        return failureEvent;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loading;
    }

    public LiveData<Integer> getSelectedCountLiveData() {
        return selectedCount;
    }
}
