/*
 * State of the sign-in screens, shared through their parent fragment: the loaded groupers
 * (departments or teams) with their patients, what the user selected, and the sign-in itself.
 * Counts and one-shot events reach the screens through LiveData.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.clinical.ipsigninorout.ReassignResult;
import com.brivitra.clinical.ipsigninorout.StringIds;
import com.brivitra.clinical.ipsigninorout.communication.FailedAssignmentsData;
import com.brivitra.clinical.ipsigninorout.communication.Load;
import com.brivitra.clinical.ipsigninorout.communication.SignIn;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersStateRepository;
import com.brivitra.communication.Command;
import com.brivitra.core.GenericCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

/**
 * Keeps the groupers built from a Load reply together with the shift form's values, and turns user
 * actions into LiveData that the screens observe. load fills both from the reply; each selection
 * setter changes PatientGrouper state and then calls updateCounts, which republishes every count.
 * selectGrouper either selects a listed grouper or loads it first. onSignInClicked gathers the
 * selection and the form into one SignIn request and ends in an error message, a reassign event,
 * or a cleared selection followed by a dismiss.
 */
public final class ShiftDetailsViewModel extends ViewModel {
    private final ShiftDetailsRepository repository;
    private final List<PatientGrouper> groupers = new ArrayList<>();
    /**
     * Set from each reply; deptOnlyView makes every new grouper a placeholder, and
     * signInWithPatients is passed on as its selectionAllowed.
     */
    private boolean teamMode;
    private boolean deptOnlyView;
    private boolean signInWithPatients;

    /**
     * Index in groupers of the grouper last chosen in the picker while it was already listed.
     */
    private final MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<Unit>> clearSelection = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<Integer>> groupCount = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<Integer>> selectedCount = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<Pair<Integer, Integer>>> countPair = new MutableLiveData<>();
    /**
     * True while a picker load or a sign-in runs; onSignInClicked does nothing while it is set.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<ReassignResult<Unit>> noProviderEvent = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<FailedAssignmentsData>> reassignEvent = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<String>> errorMessage = new MutableLiveData<>();
    /**
     * Selected groupers and selected patients; each is also handed out under a second getter name
     * further down.
     */
    private final MutableLiveData<Integer> firstCount = new MutableLiveData<>();
    private final MutableLiveData<Integer> secondCount = new MutableLiveData<>();
    /** The role chosen for the shift; the count text is rebuilt when it changes. */
    private final MutableLiveData<GenericCategory> category = new MutableLiveData<>();

    // The shift details form (ShiftDetailsFragment): the shift's times and quick lengths, the role
    // (the category above), contact type, number and info, and service.
    private boolean signOut;
    private boolean patientOnlyView;
    /**
     * Replaced by the reply's list on every load.
     */
    private List<Integer> shiftLengths = new ArrayList<>();
    private final MutableLiveData<Date> shiftStart = new MutableLiveData<>();
    private final MutableLiveData<Date> shiftEnd = new MutableLiveData<>();
    private final MutableLiveData<Boolean> shiftEndInvalid = new MutableLiveData<>(false);
    private final MutableLiveData<List<GenericCategory>> availableRoles = new MutableLiveData<>();
    private final MutableLiveData<List<GenericCategory>> availableContactTypes = new MutableLiveData<>();
    private final MutableLiveData<List<GenericCategory>> availableServices = new MutableLiveData<>();
    private final MutableLiveData<GenericCategory> contactType = new MutableLiveData<>();
    private final MutableLiveData<GenericCategory> selectedService = new MutableLiveData<>();
    private final MutableLiveData<Boolean> serviceViewsVisible = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> contactRequired = new MutableLiveData<>(false);
    private final MutableLiveData<String> contactNumber = new MutableLiveData<>("");
    private final MutableLiveData<String> contactInfo = new MutableLiveData<>("");
    private final MutableLiveData<String> contactNumberError = new MutableLiveData<>();
    /**
     * Kept by setContactNumber and read by validateShiftDetails.
     */
    private final MutableLiveData<Boolean> contactNumberEmptyWhenRequired = new MutableLiveData<>(false);
    /** The roles, contact types and services come with the loaded response; nothing loads them apart. */
    private final MutableLiveData<Boolean> rostersLoading = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> signInLoading = new MutableLiveData<>(false);
    /**
     * Set only after a sign-in that came back with no failed assignments.
     */
    private final MutableLiveData<ReassignResult<Unit>> dismissEvent = new MutableLiveData<>();

    /** The contact types the form tells apart by icon. */
    public enum ContactType {
        /**
         * getValue gives the constant's name, "Pager".
         */
        Pager;

        public String getValue() {
            return name();
        }
    }

    public enum TimeValidationResult {
        Valid,
        EndTimeBeforeStartTime
    }

    public enum ShiftDetailsValidationResult {
        Valid,
        StartTimeInvalid,
        EndTimeInvalid,
        ContactNumberMissing,
        ContactNumberInvalid
    }

    public ShiftDetailsViewModel(ShiftDetailsRepository repository) {
        this.repository = repository;
    }

    /** Takes the loaded groupers; the ones the user is signed in to start selected. */
    public void load(Load.Response response) {
        // The flags are read before addGroupers, which builds each PatientGrouper from
        // deptOnlyView and signInWithPatients.
        teamMode = response.isTeamMode();
        deptOnlyView = response.isDeptOnlyView();
        signInWithPatients = response.isSignInWithPatients();
        // addGroupers appends, so without this clear a second load would list every grouper twice.
        groupers.clear();
        addGroupers(response);
        loadShift(response);
    }

    private void addGroupers(Load.Response response) {
        for (Load.Grouper grouper : response.getGroupers()) {
            // Whether the grouper starts selected comes from the reply; the patient list is copied
            // by PatientGrouper.
            groupers.add(new PatientGrouper(grouper.getId(), grouper.getName(), grouper.getPatients(),
                    deptOnlyView, signInWithPatients, grouper.isSelected()));
        }
        // Counts all groupers held, including ones added earlier, not only the new ones.
        groupCount.setValue(new ReassignResult<>(groupers.size()));
        updateCounts();
    }

    public List<PatientGrouper> getGroupers() {
        return groupers;
    }

    public boolean isTeamMode() {
        return teamMode;
    }

    public boolean isDeptOnlyView() {
        return deptOnlyView;
    }

    public boolean isSignInWithPatients() {
        return signInWithPatients;
    }

    private PatientGrouper findGrouper(String grouperId) {
        for (PatientGrouper grouper : groupers) {
            // First grouper with the ID, or null, which every setter treats as nothing to do.
            if (grouper.getId().equals(grouperId)) {
                return grouper;
            }
        }
        return null;
    }

    /** The number of selected groupers is the first count, of selected patients the second. */
    private void updateCounts() {
        // Example: A selected with 2 picked patients and B not selected with 1 give firstCount 1
        // and secondCount 3; patients count even in unselected groupers.
        int selectedGroupers = 0;
        int selectedPatients = 0;
        for (PatientGrouper grouper : groupers) {
            selectedGroupers += grouper.isSelected() ? 1 : 0;
            selectedPatients += grouper.getSelectedPatients().size();
        }
        firstCount.setValue(selectedGroupers);
        secondCount.setValue(selectedPatients);
        // selectedCount and countPair carry the same numbers wrapped for their own observers.
        selectedCount.setValue(new ReassignResult<>(selectedGroupers));
        countPair.setValue(new ReassignResult<>(new Pair<>(selectedGroupers, selectedPatients)));
    }

    public void setGrouperSelected(String grouperId, boolean selected) {
        PatientGrouper grouper = findGrouper(grouperId);
        if (grouper != null) {
            grouper.setSelected(selected);
            updateCounts();
        }
    }

    public void setAllPatientsSelected(String grouperId, boolean selected) {
        PatientGrouper grouper = findGrouper(grouperId);
        if (grouper != null) {
            // Clearing first means false leaves none and true leaves exactly the listed patients;
            // a placeholder lists none, so it ends with none either way.
            grouper.getSelectedPatients().clear();
            if (selected) {
                for (int i = 0; i < grouper.getPatients().size(); i++) {
                    grouper.getSelectedPatients().add(grouper.getPatients().get(i).getId());
                }
            }
            updateCounts();
        }
    }

    public void setPatientSelected(String grouperId, String patientId, boolean selected) {
        PatientGrouper grouper = findGrouper(grouperId);
        if (grouper != null) {
            if (selected) {
                // The selected patients are a set, so adding twice counts once, and removing an
                // absent ID changes nothing.
                grouper.getSelectedPatients().add(patientId);
            } else {
                grouper.getSelectedPatients().remove(patientId);
            }
            updateCounts();
        }
    }

    /**
     * A grouper chosen in the picker: selected when it is listed, else loaded from the server and
     * added selected.
     */
    public void selectGrouper(final String grouperId) {
        PatientGrouper grouper = findGrouper(grouperId);
        if (grouper != null) {
            grouper.setSelected(true);
            selectedIndex.setValue(groupers.indexOf(grouper));
            updateCounts();
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        ids.add(grouperId);
        // Also blocks onSignInClicked until the load returns.
        loading.setValue(true);
        repository.load(ids, new GroupersStateRepository.LoadCallback() {
            @Override
            public void onLoadFinished(Command<Load.Request, Load.Response> command) {
                loading.setValue(false);
                if (command.getError() != null) {
                    // The groupers stay as they were; only the message text goes to the screen.
                    errorMessage.setValue(new ReassignResult<>(command.getError().getMessage()));
                    return;
                }
                // After the reply is appended the call runs again and now takes the listed branch;
                // if the reply lacks the ID nothing is selected and no further load starts.
                addGroupers(command.getResponse());
                PatientGrouper added = findGrouper(grouperId);
                if (added != null) {
                    selectGrouper(grouperId);
                }
            }
        });
    }

    /**
     * Signs in to the selected groupers and patients with the shift details. Patients another provider keeps come back
     * as a reassign event; a finished sign-in clears the selection.
     */
    public void onSignInClicked() {
        if (Boolean.TRUE.equals(loading.getValue())) {
            return;
        }
        ArrayList<String> grouperIds = new ArrayList<>();
        ArrayList<String> patientIds = new ArrayList<>();
        for (PatientGrouper grouper : groupers) {
            if (grouper.isSelected()) {
                grouperIds.add(grouper.getId());
            }
            // Patients are taken from every grouper, selected or not.
            patientIds.addAll(grouper.getSelectedPatients());
        }
        // With nothing selected no command is sent; the screen gets noProviderEvent instead.
        if (grouperIds.isEmpty() && patientIds.isEmpty()) {
            noProviderEvent.setValue(new ReassignResult<>(Unit.INSTANCE));
            return;
        }
        loading.setValue(true);
        signInLoading.setValue(true);
        // The form values are sent as they stand now, null where nothing was chosen.
        SignIn.Request request = new SignIn.Request(grouperIds, patientIds, shiftStart.getValue(), shiftEnd.getValue(), category.getValue(),
                contactType.getValue(), contactNumber.getValue(), contactInfo.getValue(), selectedService.getValue());
        repository.signIn(request, new ShiftDetailsRepository.SignInCallback() {
            @Override
            public void onSignInFinished(Command<SignIn.Request, SignIn.Response> command) {
                loading.setValue(false);
                signInLoading.setValue(false);
                if (command.getError() != null) {
                    errorMessage.setValue(new ReassignResult<>(command.getError().getMessage()));
                    return;
                }
                FailedAssignmentsData failed = command.getResponse().getFailedAssignments();
                // Patients that could not be assigned go to the reassign event and the selection
                // is left as it was.
                if (failed != null && failed.getPatients() != null && !failed.getPatients().isEmpty()) {
                    reassignEvent.setValue(new ReassignResult<>(failed));
                    return;
                }
                // Success unselects everything, so the counts drop to zero before clearSelection
                // and dismissEvent fire.
                for (PatientGrouper grouper : groupers) {
                    grouper.setSelected(false);
                    grouper.getSelectedPatients().clear();
                }
                updateCounts();
                clearSelection.setValue(new ReassignResult<>(Unit.INSTANCE));
                dismissEvent.setValue(new ReassignResult<>(Unit.INSTANCE));
            }
        });
    }

    public LiveData<Integer> getSelectedIndexLiveData() {
        return selectedIndex;
    }

    public LiveData<ReassignResult<Unit>> getClearSelectionLiveData() {
        return clearSelection;
    }

    public LiveData<ReassignResult<Integer>> getGroupCountLiveData() {
        return groupCount;
    }

    public LiveData<ReassignResult<Integer>> getSelectedCountLiveData() {
        return selectedCount;
    }

    public LiveData<ReassignResult<Pair<Integer, Integer>>> getCountPairLiveData() {
        return countPair;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loading;
    }

    public LiveData<ReassignResult<Unit>> getNoProviderEventLiveData() {
        return noProviderEvent;
    }

    public LiveData<ReassignResult<FailedAssignmentsData>> getReassignEventLiveData() {
        return reassignEvent;
    }

    public LiveData<ReassignResult<String>> getErrorMessageLiveData() {
        return errorMessage;
    }

    public LiveData<Integer> getFirstCountLiveData() {
        return firstCount;
    }

    public LiveData<Integer> getSecondCountLiveData() {
        return secondCount;
    }

    public LiveData<GenericCategory> getCategoryLiveData() {
        return category;
    }

    private void loadShift(Load.Response response) {
        signOut = response.isSignOut();
        patientOnlyView = response.isPatientOnlyView();
        shiftLengths = response.getShiftLengths();
        // shiftStart is set before setShiftEnd so the end is checked against the new start.
        shiftStart.setValue(response.getShiftStartInstant());
        setShiftEnd(response.getShiftEndInstant());
        availableRoles.setValue(response.getRoles());
        category.setValue(response.getRole());
        availableContactTypes.setValue(response.getContactTypes());
        // A reply with no contact type keeps the one already chosen.
        if (response.getContactType() != null) {
            contactType.setValue(response.getContactType());
        }
        availableServices.setValue(response.getServices());
        selectedService.setValue(response.getService());
        // The service views show only when the reply lists services; getServices must not be null
        // here.
        serviceViewsVisible.setValue(!response.getServices().isEmpty());
        // contactRequired is set before setContactNumber below, so the empty-when-required flag
        // uses the reply's rule.
        contactRequired.setValue(response.isContactRequired());
        contactInfo.setValue(response.getContactInfo() != null ? response.getContactInfo() : "");
        setContactNumber(response.getContactNumber() != null ? response.getContactNumber() : "");
    }

    public boolean isSignOut() {
        return signOut;
    }

    public boolean isPatientOnlyView() {
        return patientOnlyView;
    }

    /** Selected departments or teams. */
    public LiveData<Integer> getDepartmentCount() {
        return firstCount;
    }

    public LiveData<Integer> getPatientCount() {
        return secondCount;
    }

    public LiveData<GenericCategory> getSubtitleCategory() {
        return category;
    }

    public LiveData<Boolean> getShiftsLoading() {
        return loading;
    }

    public LiveData<Boolean> getRostersLoading() {
        return rostersLoading;
    }

    public LiveData<Boolean> getSignInLoading() {
        return signInLoading;
    }

    public boolean isSubmitInProgress() {
        return Boolean.TRUE.equals(signInLoading.getValue());
    }

    public LiveData<ReassignResult<Unit>> getDismissEvent() {
        return dismissEvent;
    }

    public LiveData<Date> getShiftStart() {
        return shiftStart;
    }

    public LiveData<Date> getShiftEnd() {
        return shiftEnd;
    }

    public LiveData<Boolean> getShiftEndInvalid() {
        return shiftEndInvalid;
    }

    public void setShiftStart(Date start) {
        shiftStart.setValue(start);
        // A new start re-checks the end already held.
        shiftEndInvalid.setValue(validateShiftEnd(shiftEnd.getValue()) != TimeValidationResult.Valid);
    }

    public void setShiftEnd(Date end) {
        shiftEnd.setValue(end);
        shiftEndInvalid.setValue(validateShiftEnd(end) != TimeValidationResult.Valid);
    }

    public List<Integer> getShiftLengths() {
        return shiftLengths;
    }

    /** The shift ends the given minutes after its start (now when it has none). */
    public void applyShiftLength(int minutes) {
        Date start = shiftStart.getValue();
        if (start == null) {
            start = new Date();
            shiftStart.setValue(start);
        }
        // Example: a start of 08:00 and 720 minutes give 720 × 60000 = 43,200,000 ms, an end of
        // 20:00; the long literal keeps the product out of int overflow.
        setShiftEnd(new Date(start.getTime() + minutes * 60000L));
    }

    public TimeValidationResult validateShiftStart(Date start) {
        return TimeValidationResult.Valid;
    }

    /** An end needs a start before it. */
    public TimeValidationResult validateShiftEnd(Date end) {
        Date start = shiftStart.getValue();
        // A missing end or start passes here and is caught by validateShiftDetails; equal times
        // fail because after is strict.
        return end == null || start == null || end.after(start) ? TimeValidationResult.Valid : TimeValidationResult.EndTimeBeforeStartTime;
    }

    public ShiftDetailsValidationResult validateShiftDetails() {
        // Checks run in this order and the first one that fails is returned.
        if (shiftStart.getValue() == null) {
            return ShiftDetailsValidationResult.StartTimeInvalid;
        }
        // Uses the stored flag, so the end is not checked again here.
        if (shiftEnd.getValue() == null || Boolean.TRUE.equals(shiftEndInvalid.getValue())) {
            return ShiftDetailsValidationResult.EndTimeInvalid;
        }
        if (Boolean.TRUE.equals(contactNumberEmptyWhenRequired.getValue())) {
            return ShiftDetailsValidationResult.ContactNumberMissing;
        }
        if (contactNumberError.getValue() != null) {
            return ShiftDetailsValidationResult.ContactNumberInvalid;
        }
        return ShiftDetailsValidationResult.Valid;
    }

    public LiveData<List<GenericCategory>> getAvailableRoles() {
        return availableRoles;
    }

    public LiveData<GenericCategory> getSelectedRole() {
        return category;
    }

    public void selectRole(GenericCategory role) {
        category.setValue(role);
    }

    public void clearRole() {
        category.setValue(null);
    }

    public LiveData<List<GenericCategory>> getAvailableContactTypes() {
        return availableContactTypes;
    }

    public LiveData<GenericCategory> getContactType() {
        return contactType;
    }

    public void selectContactType(GenericCategory type) {
        contactType.setValue(type);
    }

    public void clearContactType() {
        contactType.setValue(null);
    }

    public LiveData<List<GenericCategory>> getAvailableServices() {
        return availableServices;
    }

    public LiveData<GenericCategory> getSelectedService() {
        return selectedService;
    }

    public void selectService(GenericCategory service) {
        selectedService.setValue(service);
    }

    public void clearService() {
        selectedService.setValue(null);
    }

    public LiveData<Boolean> getServiceViewsVisible() {
        return serviceViewsVisible;
    }

    public LiveData<Boolean> getContactRequired() {
        return contactRequired;
    }

    public LiveData<String> getContactNumber() {
        return contactNumber;
    }

    /** A new number clears its error until it is checked again. */
    public void setContactNumber(String number) {
        contactNumber.setValue(number);
        contactNumberError.setValue(null);
        // True only when a number is required and the given one is blank after trimming, such as "
        // ".
        contactNumberEmptyWhenRequired.setValue(Boolean.TRUE.equals(contactRequired.getValue()) && number.trim().isEmpty());
    }

    public LiveData<Boolean> getContactNumberEmptyWhenRequired() {
        return contactNumberEmptyWhenRequired;
    }

    public LiveData<String> getContactNumberError() {
        return contactNumberError;
    }

    /** A phone or pager number holds digits, spaces and + - ( ) . only. */
    public void validateContactNumber() {
        String number = contactNumber.getValue();
        // A blank number is left to the empty-when-required flag; "(01) 234-5678" passes and "ext
        // 5" sets the error, which stays until setContactNumber clears it.
        if (number != null && !number.trim().isEmpty() && !number.matches("[0-9 +\\-().]+")) {
            contactNumberError.setValue(repository.getApplication().getString(StringIds.contact_number_invalid_error));
        }
    }

    public LiveData<String> getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String info) {
        contactInfo.setValue(info);
    }
}
