/*
 * State of the sign-in-or-out screen (SignInOrOutFragment), built by SignInViewModelFactory with
 * the repository that loads and signs out: the loaded sign-in data (the user is signed in when it
 * names a current shift), the profile header, the loading flags of the load (activityLoading), the
 * sign-out (loading) and the profile (profileLoading), and one-shot events for the screen. Flags
 * the screen keeps here outlive its recreation.
 */
package com.brivitra.clinical.ipsigninorout.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.clinical.ipsigninorout.ReassignResult;
import com.brivitra.clinical.ipsigninorout.communication.FailedAssignmentsData;
import com.brivitra.clinical.ipsigninorout.communication.Load;
import com.brivitra.clinical.ipsigninorout.communication.SignOut;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersStateRepository;
import com.brivitra.clinical.ipsigninorout.signinorout.SignInOrOutRepository;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.profile.command.LoadUserProfile;

import kotlin.Unit;

public final class SignInOrOutViewModel extends ViewModel {
    private final SignInOrOutRepository repository;
    private Load.Response loadResponse;
    private String userId;
    private boolean unifiedDirectory;
    private boolean progressBarShowing;
    private boolean messageDialogShown;
    private boolean loadPending = true;

    private final MutableLiveData<ReassignResult<String>> toastEvent = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<Unit>> signOutFailedEvent = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<FailedAssignmentsData>> reassignEvent = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<Boolean>> loadedEvent = new MutableLiveData<>();
    private final MutableLiveData<ReassignResult<String>> messageEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> activityLoading = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> profileLoading = new MutableLiveData<>(false);
    private final MutableLiveData<ProfileHeaderData> profileHeaderData = new MutableLiveData<>();
    private final MutableLiveData<CommandError> commandError = new MutableLiveData<>();

    public SignInOrOutViewModel(SignInOrOutRepository repository) {
        this.repository = repository;
    }

    /** Takes sign-in data already loaded (may be null), the user and whether the profile header shows. */
    public void initialize(Load.Response response, String userId, boolean unifiedDirectory) {
        if (response != null) {
            loadResponse = response;
        }
        this.userId = userId;
        this.unifiedDirectory = unifiedDirectory;
    }

    public Load.Response getLoadResponse() {
        return loadResponse;
    }

    public boolean isSignedIn() {
        return loadResponse != null && loadResponse.getShiftStartInstant() != null && loadResponse.getShiftEndInstant() != null;
    }

    public boolean canSignIn() {
        return loadResponse != null && !loadResponse.getGroupers().isEmpty();
    }

    /** Loads the sign-in data; the loaded event says whether the screen goes on to the sign-in with it. */
    public void load(final boolean force) {
        activityLoading.setValue(true);
        repository.load(new GroupersStateRepository.LoadCallback() {
            @Override
            public void onLoadFinished(Command<Load.Request, Load.Response> command) {
                activityLoading.setValue(false);
                if (command.getError() != null) {
                    commandError.setValue(command.getError());
                    return;
                }
                loadResponse = command.getResponse();
                loadedEvent.setValue(new ReassignResult<>(force));
            }
        });
    }

    /** Loads the sign-in data again to show it, without going on. */
    public void reloadServiceData() {
        load(false);
    }

    /**
     * Signs out. Patients that need another provider first come back as a reassign event, a
     * server message as a message event; a failed sign-out as its own event.
     */
    public void signOut() {
        loading.setValue(true);
        repository.signOut(new SignInOrOutRepository.Callback<SignOut.Request, SignOut.Response>() {
            @Override
            public void onFinished(Command<SignOut.Request, SignOut.Response> command) {
                loading.setValue(false);
                if (command.getError() != null) {
                    signOutFailedEvent.setValue(new ReassignResult<>(Unit.INSTANCE));
                    return;
                }
                SignOut.Response response = command.getResponse();
                FailedAssignmentsData failed = response.getFailedAssignments();
                if (failed != null && failed.getPatients() != null && !failed.getPatients().isEmpty()) {
                    reassignEvent.setValue(new ReassignResult<>(failed));
                    return;
                }
                if (response.getMessage() != null && !response.getMessage().isEmpty()) {
                    messageEvent.setValue(new ReassignResult<>(response.getMessage()));
                }
                reloadServiceData();
            }
        });
    }

    /** Loads the user's profile for the header (only where the header shows). */
    public void loadProfile() {
        if (!unifiedDirectory) {
            return;
        }
        profileLoading.setValue(true);
        repository.loadProfile(userId, new SignInOrOutRepository.Callback<LoadUserProfile.Request, LoadUserProfile.Response>() {
            @Override
            public void onFinished(Command<LoadUserProfile.Request, LoadUserProfile.Response> command) {
                profileLoading.setValue(false);
                if (command.getError() != null) {
                    toastEvent.setValue(new ReassignResult<>(command.getError().getMessage()));
                    return;
                }
                LoadUserProfile.Response profile = command.getResponse();
                profileHeaderData.setValue(new ProfileHeaderData(profile.getName(), profile.getTitle(), profile.getDifferentiator(),
                        profile.getDescription() != null ? profile.getDescription() : "", profile.getAvailabilityInfo()));
            }
        });
    }

    public LiveData<ReassignResult<String>> getToastEvent() {
        return toastEvent;
    }

    public LiveData<ReassignResult<Unit>> getSignOutFailedEvent() {
        return signOutFailedEvent;
    }

    public LiveData<ReassignResult<FailedAssignmentsData>> getReassignEvent() {
        return reassignEvent;
    }

    public LiveData<ReassignResult<Boolean>> getLoadedEvent() {
        return loadedEvent;
    }

    public LiveData<ReassignResult<String>> getMessageEvent() {
        return messageEvent;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Boolean> getActivityLoading() {
        return activityLoading;
    }

    public LiveData<Boolean> getProfileLoading() {
        return profileLoading;
    }

    public LiveData<ProfileHeaderData> getProfileHeaderData() {
        return profileHeaderData;
    }

    public LiveData<CommandError> getCommandError() {
        return commandError;
    }

    public boolean isProgressBarShowing() {
        return progressBarShowing;
    }

    public void setProgressBarShowing(boolean showing) {
        progressBarShowing = showing;
    }

    public boolean isMessageDialogShown() {
        return messageDialogShown;
    }

    public void setMessageDialogShown(boolean shown) {
        messageDialogShown = shown;
    }

    /** True until the screen's first load has run. */
    public boolean isLoadPending() {
        return loadPending;
    }

    public void setLoadPending(boolean pending) {
        loadPending = pending;
    }
}
