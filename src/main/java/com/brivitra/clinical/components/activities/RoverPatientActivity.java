/*
 * Hosts a patient's Rover sessions, one IRoverSession per RoverSessionType, in a map shared by the
 * patient context, and asks each session before the patient is closed, certain navigations happen
 * or another activity starts. When the app goes to the background, another activity is launched or
 * logout runs, the carts of all MAR-type sessions are pended through SaveAdmins. The completion
 * callback then queues error messages, resumes the session's fragment, or drives interruption
 * recovery from the recorded pause time and duration. Fragments register a LoadingListener and a
 * SessionSelectionListener per session type. When no fragment is registered, the activity leaves
 * flags in the static RoverBackgroundState for the fragment to read later. The activity also
 * routes deep links and NFC tag scans to pages, manages its dialogs by tag, and tracks rx locks
 * through a keep-alive sender.
 */
package com.brivitra.clinical.components.activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.components.ComponentColors;
import com.brivitra.clinical.components.ComponentDrawables;
import com.brivitra.clinical.components.ComponentLayouts;
import com.brivitra.clinical.components.ComponentStrings;
import com.brivitra.clinical.components.MessageDialogFragment;
import com.brivitra.clinical.components.ThemeAttrs;
import com.brivitra.clinical.components.ViewIds;
import com.brivitra.clinical.components.callbacks.LoadingListener;
import com.brivitra.clinical.components.callbacks.OrderStateCallback;
import com.brivitra.clinical.components.callbacks.SessionLifecycleListener;
import com.brivitra.clinical.components.callbacks.SessionManager;
import com.brivitra.clinical.components.callbacks.SessionSelectionListener;
import com.brivitra.clinical.components.dialogs.ConfirmExitDialog;
import com.brivitra.clinical.components.dialogs.DialogResultListener;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.model.IActivityPostResumeDispatcher;
import com.brivitra.clinical.model.IActivityPostResumeListener;
import com.brivitra.clinical.model.IConfirmExitDialogHost;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.IRoverSession;
import com.brivitra.clinical.model.LockingWorkflowKeepAliveCaller;
import com.brivitra.clinical.model.LockingWorkflowKeepAliveSender;
import com.brivitra.clinical.model.RoverBackgroundState;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.IMarSessionHolder;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.PendingType;
import com.brivitra.clinical.model.mar.SaveAdmins;
import com.brivitra.clinical.model.mar.SaveAdminsInformation;
import com.brivitra.clinical.model.services.RemoveAdmins;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ContextBinding;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.KeepAliveTimer;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.solberen.PatientHolderActivity;
import com.brivitra.haiku.android.solberen.PatientScanManager;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.PageEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientBannerFormatter;
import com.brivitra.haiku.android.infrastructure.ScanValidationResult;
import com.brivitra.haiku.android.infrastructure.activities.MessageDisplay;
import com.brivitra.haiku.android.infrastructure.activities.notificationworker.NotificationWorker;
import com.brivitra.haiku.android.infrastructure.adapters.FragmentAdapter;
import com.brivitra.haiku.android.infrastructure.adapters.RoverFragmentAdapter;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentNavigator;
import com.brivitra.haiku.android.infrastructure.navigation.DeepLinkRouter;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.jumpToHyperspace.JumpListener;
import com.brivitra.haiku.android.notifications.badgemanager.BadgeManager;
import com.brivitra.haiku.android.notifications.badgemanager.command.FetchBadges;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.android.text.RecentPatients;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.nfc.NfcScanReporter;
import com.brivitra.nfc.NfcTagAssigner;
import com.brivitra.nfc.NfcUtils;
import com.brivitra.pushnotifications.deeplink.DeepLink;
import com.brivitra.util.AccessLevel;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity hosting the Rover patient sessions.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class RoverPatientActivity extends PatientHolderActivity
        implements IRoverContext, LockingWorkflowKeepAliveCaller, IMarSessionHolder, IActivityPostResumeDispatcher,
                   IConfirmExitDialogHost, DialogResultListener, BadgeManager.BadgeListener,
                   JumpListener, OrderStateCallback, SessionManager {

    // Context binding whose map of sessions is fetched through the settings'
    // sharedObject(Sessions.class), so every activity instance working on the same patient context
    // sees the same sessions.
    public static class Sessions extends ContextBinding {

        @Override
        public ContextType getBoundContextType() {
            // Binds this holder to the PATIENT context type; onCreateExtra only uses the shared
            // map when the settings' context type is PATIENT.
            return ContextType.PATIENT;

        }

        HashMap<RoverSessionType, IRoverSession> getSessions() {
            // The map is created lazily on the first call, and later calls return that same
            // instance, so callers that store the reference keep seeing later puts.
            if (_sessionsMap == null) {
                _sessionsMap = new HashMap<>();
            }

            return _sessionsMap;
        }

        private HashMap<RoverSessionType, IRoverSession> _sessionsMap;
    }

    // Static, so it is shared by every instance of this activity in the process and outlives
    // recreation; a fresh onCreateExtra (no saved state) and close() both reset it.
    private static final RoverBackgroundState backgroundState = new RoverBackgroundState();

    // Only one listener is held; setActivityPostResumeListener replaces any previous one, and
    // onPostResume notifies it on every resume.
    private IActivityPostResumeListener postResumeListener;

    // Saved-state keys; onSaveInstanceState writes each of these, and onCreateExtra reads them
    // back under the same names when the activity is recreated.
    private static final String ARG_ACTIVE_LOCKS = "com.brivitra.clinical.mar.active_locks";

    private static final String ARG_INTERRUPTION_RECOVERY = "com.brivitra.clinical.mar.interruption_recovery_enabled";

    private static final String ARG_INTERRUPTION_START_TIME = "com.brivitra.clinical.mar.interruption_start_time";

    private static final String ARG_IN_INTERRUPTION_WORKFLOW = "com.brivitra.clinical.mar.in_interruption_workflow";

    private static final String ARG_SAVE_ADMINS_RESPONSE = "com.brivitra.clinical.mar.save_admins_response";

    private static final String ARG_INTERRUPTION_DURATION = "com.brivitra.clinical.mar.interruption_duration";

    // Dialog fragment tags; onConfirmed and onCancelled switch on these, and
    // dismissAlerts looks dialogs up by them.
    private static final String OUTSTANDING_MESSAGE_TAG = "RoverPatientActivity.outstandingMessageTag";

    private static final String SIMPLE_ALERT_TAG = "RoverPatientActivity.simpleAlertTag";

    private static final String PATIENT_LOAD_FAILED_TAG = "RoverPatientActivity.patientLoadFailedTag";

    private static final String J2H_PENDING_TAG = "RoverPatientActivity.j2hPendingTag";

    // One LoadingListener per session type, filled by registerFragment and cleared by
    // removeFragment; used to cancel queued commands and to show or hide loading after a pend.
    private final Map<RoverSessionType, LoadingListener> activeFragments = new HashMap<>();

    // One SessionSelectionListener per session type from registerSessionFragment; used to stop,
    // restart or reselect a session during interruption recovery.
    private final Map<RoverSessionType, SessionSelectionListener> activeSessionFragments = new HashMap<>();

    /**
     * The sessions that back this activity
     */
    private HashMap<RoverSessionType, IRoverSession> sessions;

    /**
     * Listens for the event in which the app goes into the background.
     */
    private final BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Unregisters before pending so a repeated background broadcast cannot pend the carts
            // twice; onResume registers the receiver again.
            if (intent.getAction().equals("com.brivitra.android.application.background")) {
                unregisterBackgroundReceivers();
                savePendingCarts(PendingType.RoverBackground);
            }
        }
    };

    /**
     * Listens for the event in which the app comes into the foreground.
     */
    private final BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Recomputes the interruption flag from the time recorded in onPause; the scan manager
            // is reset only when the return is outside the interruption window.
            if (intent.getAction().equals("com.brivitra.android.application.foreground")) {
                updateInterruptionState();

                if (!isInInterruption()) {
                    PatientScanManager.Companion.getSharedInstance(getEpicSettings()).reset();
                }
            }
        }
    };

    /**
     * The navigation event currently in progress
     */
    private NavigationEvent pendingNavigation;
    /**
     * Whether the current activity is in the process of startActivity / startActivityForResult.
     */
    private boolean startingActivity;
    /**
     * The dialog manager
     */
    private MessageDisplay messenger;
    /**
     * The progress dialog managed by this activity
     */
    private ProgressDialog progressDialog;
    /**
     * The keep alive timer
     */
    private KeepAliveTimer keepAliveTimer;
    /**
     * Is the side navigation drawer enabled
     */
    private boolean sideNavigationEnabled = true;
    /**
     * Is the patient summary popup enabled
     */
    private boolean patientSummaryPopupEnabled = false;

    /**
     * Prevents concurrent pending of the carts
     */
    private AtomicBoolean pendingSaveInProgress = new AtomicBoolean(false);
    /**
     * Listener instance used to continue jump2handle operations once eligible sessions have initialized
     */
    private JumpListener jumpListener = null;
    /**
     * The patient summary should only be shown once in the activity.
     */
    private boolean summaryShown;
    /**
     * The manager object to assign tag ids to Nfc tags
     */
    private NfcTagAssigner nfcReader;
    /**
     * The manager object to report scans of Nfc tags
     */
    private NfcScanReporter nfcSession;
    /**
     * Stores the previous save admins response per session, so that it can be accessed from any of the session's fragments.
     */
    private HashMap<RoverSessionType, SaveAdmins.Response> saveAdminsResponses = new HashMap<>();

    /**
     * The task run on logout; it unregisters the receivers and pends the carts.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Unlike unregisterBackgroundReceivers, this removes both receivers, then pends with
            // TimeOut, which pendCartForSession treats without cancelling fragment work or marking
            // the session as pending.
            LocalBroadcastManager.getInstance(RoverPatientActivity.this).unregisterReceiver(backgroundReceiver);
            LocalBroadcastManager.getInstance(RoverPatientActivity.this).unregisterReceiver(foregroundReceiver);
            savePendingCarts(PendingType.TimeOut);
        }
    };

    // Created in onCreateExtra, either empty or seeded with the locks saved in
    // onSaveInstanceState; onResume restarts its timer when it still holds locks.
    private LockingWorkflowKeepAliveSender lockingWorkflowSender;

    // Returned by getNotifier for callers to run commands on; onPause cancels all of its
    // commands.
    private CommandHost commandHost = new CommandHost();

    /**
     * The duration in seconds for interruption recovery
     */
    private int interruptionDuration;

    /**
     * The time at which the activity was last paused
     */
    private long interruptionStartTime;

    /**
     * True if the current session is in an interruption
     */
    private boolean inInterruptionWorkflow;

    /**
     * Whether interruption recovery is enabled for this activity
     */
    private boolean interruptionRecoveryEnabled;

    /**
     * Used by individual sessions to determine if they need to refresh their view on resume
     */
    private boolean needsRefresh;

    /**
     * Marks that interruption recovery has completed.
     */
    private boolean interruptionCompleted;

    /**
     * When true, shows progress while waiting for the sessions to load
     */
    private boolean waitingForSessions;

    /**
     * Stores a progress message shown while waiting for the Flowsheet session
     */
    private String progressMessage;

    /**
     * Stores a pending message passed on once the sessions have loaded
     */
    private String pendingMessage;

    /**
     * True when the pending dialog is to be shown
     */
    private boolean pendingDialogShown;

    /**
     * True once the activity has completed resuming, false after it has been paused.
     */
    private boolean activityPostResumed;

    /**
     * The last summary tooltip displayed to the user
     */
    private TooltipBuilder summaryTooltipData;

    /**
     * The fragment host currently shown
     */
    private OrderStateCallback currentFragmentHost;

    /**
     * A utility to centralize menu entry resolution
     *
     * @param sourceKey The menu key from the action / deep link
     *
     * @return the resolved menu entry
     */
    private MenuEntry resolveMenuEntry(final String sourceKey) {

        // With an empty key and at least one navigation fragment, the first fragment's key is
        // used, so a deep link without a target opens the first page; with an empty key and no
        // fragments the result is null.
        String key = sourceKey;
        MenuEntry entry = null;

        if (TextUtils.isEmpty(key)) {
            if (getFragments() != null && getFragments().length != 0) {
                // No target activity was specified, so we navigate to the first navigation fragment
                key = getFragments()[0].getKey();
                entry = MenuEntry.getFromKey(key);
            }

        } else {
            entry = MenuEntry.getFromKey(key);
        }

        return entry;
    }

    /**
     * Initialize the NFC capabilities when needed
     */
    private void initNfc() {

        // Both NFC helpers are built with the patient ID, so nothing is created or attached until
        // a patient is loaded.
        if (getPatient() == null) {

            // NFC is impossible in this context
            return;
        }

        // Helpers are created once and reused; attach() runs on every call, which lets onResume
        // reattach what onPause detached.
        if (nfcReader == null) {
            nfcReader = new NfcTagAssigner(null, this, getPatient().getID());
        }

        nfcReader.attach();

        if (nfcSession == null) {
            // The scan reporter also takes the encounter's DAT, so an encounter must be available
            // along with the patient.
            nfcSession = new NfcScanReporter(null, this, getPatient().getID(), getEncounter().getDAT());
        }

        nfcSession.attach();
    }

    /**
     * Updates the tooltip for the patient summary.
     *
     * @param data the tooltip data
     */
    private void updateSummaryTooltip(final TooltipBuilder data) {
        if (getSupportActionBar() == null) {
            return;
        }

        // Working on a copy keeps the appended hint out of the caller's builder and out of
        // summaryTooltipData, so toggling the popup never stacks hints.
        final TooltipBuilder tt = (data != null ? new TooltipBuilder(data) : null); // save a clone
        final View actionBarView = getSupportActionBar().getCustomView();
        // With null data, or without a custom action bar view, this returns without calling
        // attach.
        if (actionBarView == null || tt == null) {
            return;
        }

        // Patient Summary
        if (patientSummaryPopupEnabled && getEpicSettings().getAccessibility(HaikuSecurityPoint.Snapshot).equals(AccessLevel.Enabled)) {
            tt.appendText(" ");
            tt.appendTextResource(ComponentStrings.patientSummaryHint);
        }

        RoverToolTipViewGroup.attach(actionBarView, tt);
    }

    /**
     * Performs patient session cleanup when closing the patient context
     */
    private void close() {
        // Resets NFC, closes every session and resets the static background state; the sessions
        // map itself keeps its entries.
        resetNfc();
        // shutdown each session
        for (final IRoverSession session : sessions.values()) {
            session.close();
        }
        backgroundState.reset();
    }

    private void pendCartForSession(final PendingType pendingType, RoverSessionType sessionType) {

        // Called only with MAR-type session types, so the cast holds; null means that session type
        // was never set.
        MARSession session = (MARSession) getSession(sessionType);

        if (session == null) {
            return;
        }

        // Create a variable for the callback to get the correct response per Session
        final ServiceCallback<SaveAdmins.Request, SaveAdmins.Response, RoverPatientActivity> saveAdminsCallback = saveAdminsCallback(session.getSessionType());

        // Everything inside this block runs only when pendCart returns true; otherwise the cart
        // and its locks are left alone.
        if (SaveAdmins.pendCart(getEpicConnection(), session, pendingType, RoverPatientActivity.this, RoverPatientActivity.this,
                                saveAdminsCallback)) {

            // On TimeOut, fragment commands are not cancelled and the session is not marked as
            // pending, so isPendingInProgress stays false for a logout-driven pend.
            if (pendingType != PendingType.TimeOut) {

                if (activeFragments.get(sessionType) != null) {
                    //cancel queued work in fragment for this session.
                    activeFragments.get(sessionType).cancelCommands();
                }

                // set the pending in progress flag if and only if our request went out
                backgroundState.addCurrentlyPendingSession(sessionType);

            }

            // Runs for every pending type once the request is out, dropping the rx locks and,
            // without interruption recovery, the cart items.
            removeCartItems(sessionType);

        }
    }

    private ServiceCallback<SaveAdmins.Request, SaveAdmins.Response, RoverPatientActivity> saveAdminsCallback(final RoverSessionType sessionType) {
        // didFinish receives the activity as t and forwards to onSaveAdminsFinished with the
        // session type captured when the pend was issued.
        return new ServiceCallback<SaveAdmins.Request, SaveAdmins.Response, RoverPatientActivity>() {
            @Override
            public void didFinish(RoverPatientActivity t, Command<SaveAdmins.Request, SaveAdmins.Response> command) {
                t.onSaveAdminsFinished(command, sessionType);
            }
        };
    }

    /**
     * Fires when the cart has been pended
     * @param command The command receiving the save admins response
     * @param sessionType The session type
     */
    private void onSaveAdminsFinished(Command<SaveAdmins.Request, SaveAdmins.Response> command, RoverSessionType sessionType) {

        final MARSession session = (MARSession) getSession(sessionType);

        // Informs SaveAdmins that the command on this session finished, before any of this
        // activity's state is changed.
        SaveAdmins.commandFinished(session);

        // Clears the per-session pending flag that pendCartForSession set, so isPendingInProgress
        // reports false from here on.
        backgroundState.removeCurrentlyPendingSession(sessionType);

        // While still paused, decides the interruption state from elapsed time;
        // isInterruptionExpired is true inside the window, e.g. 40 s since pause with a 60 s
        // duration sets the flag.
        if (interruptionRecoveryEnabled && !isActivityPostResumed() && !inInterruptionWorkflow) {

            // The activity might still be paused, so check here whether we are within the interruption window.
            inInterruptionWorkflow = isInterruptionExpired();
        }

        String dialogTitle = null;
        String dialogMessage = null;
        boolean showMessage = false;

        SaveAdmins.Response response = command.getResponse();

        // Stored before branching so fragments reached through attemptInterruptionRecovery can
        // read it with getSaveAdminsResponse.
        saveAdminsResponses.put(sessionType, response);

        // Only one message is chosen, by priority: a command error first, then a critical
        // integrity message, then a lock message.
        final boolean hasCriticalError = command.hasError();

        if (hasCriticalError) {
            dialogTitle = getString(ComponentStrings.saveAdminsErrorTitle);
            dialogMessage = getString(ComponentStrings.saveAdminsErrorMessage);
            showMessage = true;

        } else if (!TextUtils.isEmpty(response.getCriticalIntegrityMessage())) {
            dialogTitle = response.getCriticalIntegrityMessage();
            dialogMessage = response.getErrorDetails();
            showMessage = true;

        } else if (!TextUtils.isEmpty(response.getLockMessage())) {
            dialogTitle = getString(ComponentStrings.saveAdminsErrorTitle);
            dialogMessage = response.getLockMessage();
            showMessage = true;
        }

        if (showMessage) {
            // On an error, the session's stack is not cleared and the message is queued; it is
            // shown now only when resumed and no outstanding message dialog is up, otherwise
            // onPostResume shows it.
            backgroundState.setShouldClearStackForSession(sessionType, false);

            backgroundState.addOutstandingMessage(dialogTitle, dialogMessage);

            if (isActivityPostResumed() && (MessageDialog) getSupportFragmentManager()
                    .findFragmentByTag(RoverPatientActivity.OUTSTANDING_MESSAGE_TAG) == null) {
                showOutstandingMessage(backgroundState.getNextOutstandingMessage());
            }
        } else {

            // Without recovery the session fragment just shows loading again, or the stack is
            // flagged for clearing when no fragment is registered.
            if (!interruptionRecoveryEnabled) {

                resumeSession(sessionType);
            } else {

                // Inside the interruption window, each saved order's last update and last verify
                // times are copied onto the session's medication and onto its linked meds.
                if (inInterruptionWorkflow) {

                    // Persist the medication information to the appropriate orders for the session that is being recovered.
                    // If the medication is not found, the session is recovered from scratch instead.
                    for (SaveAdminsInformation information : response.getInformation().values()) {

                        if (session != null) {
                            Medication medication = (Medication) session.getMeds().get(information.getOrderID());

                            // Any order missing from the session's meds abandons the partial
                            // update: the session is recovered from scratch and the responses are
                            // cleared before returning.
                            if (medication == null) {
                                recoverSession(sessionType);
                                // Clear the responses so they do not get reused
                                saveAdminsResponses.clear();

                                return;
                            } else {
                                medication.setLastUpdate(information.getLastUpdate());
                                medication.setLastVerifyTime(information.getLastVerify());

                                // Apply the save information to any linked meds as well.
                                List<Medication> linkedMeds = medication.getOrLinkedMeds(session);

                                for (Medication linkedMed : linkedMeds) {
                                    linkedMed.setLastUpdate(information.getLastUpdate());
                                    linkedMed.setLastVerifyTime(information.getLastVerify());
                                }
                            }
                        }
                    }

                    // Returns without clearing saveAdminsResponses, so the selected session's
                    // fragment can still read this response.
                    attemptInterruptionRecovery(sessionType);
                    return;
                } else {

                    // Recovery is enabled but the window has passed, so completion is recorded and
                    // the session restarts with an empty cart.
                    interruptionCompleted = true;
                    recoverSession(sessionType);
                }
            }
        }

        // Clear the responses so they do not get reused
        saveAdminsResponses.clear();
    }

    /**
     * Pends the carts of all MAR type sessions managed by the current activity.
     *
     * @param pendingType the pending context to be passed to the pending operation
     */
    private void savePendingCarts(final PendingType pendingType) {
        // If another call already holds the flag, this call pends nothing; the flag is reset as
        // soon as the loop has issued the requests, not when their responses arrive.
        if (pendingSaveInProgress.compareAndSet(false, true)) {

            // Every MAR-type session type is tried; pendCartForSession skips those with no session
            // set.
            for (RoverSessionType type : RoverSessionType.allMARTypeSessions) {

                pendCartForSession(pendingType, type);
            }

            pendingSaveInProgress.set(false);
        }
    }

    /**
     * Stores a save admins response for the given session.
     * @param response     the save admins response information
     * @param type         the session type
     */
    @SuppressWarnings("unused")
    public void setSaveAdminsResponse(SaveAdmins.Response response, RoverSessionType type) {

        // Lets other code seed the per-session response that getSaveAdminsResponse returns, until
        // the next clear in onSaveAdminsFinished.
        saveAdminsResponses.put(type, response);
    }

    /**
     * Removes the rx locks of the session's cart and, without interruption recovery, the cart items.
     *
     * @param type the sessionType for which to remove the cart items
     */
    private void removeCartItems(final RoverSessionType type) {

        // The containsKey and instanceof checks make the cast safe; types with no session, or
        // non-MAR sessions, are ignored.
        if (sessions.containsKey(type) && getSession(type) instanceof MARSession) {
            MARSession session = (MARSession) getSession(type);

            // Locks are dropped in both modes, but with recovery enabled the items stay in the
            // cart so the session can be rebuilt from them.
            removeRxLocksForSession(session);

            // With interruption recovery the items are left in the cart.
            if (!interruptionRecoveryEnabled) {
                session.getCart().removeAll();
            }
        }
    }

    /**
     * Clears the admins of all MAR type sessions.
     *
     * @param context The command host that will be notified of the status of the command
     *
     * @return True if admins were removed from a session, false otherwise
     */
    private boolean clearAllAdminsFromSessions(final CallContext context) {

        // Every MAR-type cart is cleared; the result is true when any session reported true.
        boolean adminsCleared = false;

        for (final RoverSessionType sessionType : RoverSessionType.allMARTypeSessions) {

            if (clearAllAdminsFromSession(context, sessionType)) {

                adminsCleared = true;
            }
        }

        return adminsCleared;
    }

    /**
     * Will remove any locks associated to the given ids and remove the administrations from the cart of the corresponding session.
     *
     * @param csns               The ids of the administrations to remove
     * @param context            The command host that will be notified of the status of the command
     * @param sessionType        Session type for which to clear the admins
     *
     * @return true if admins were removed. False if the list is empty or there is no session.
     */
    @Override
    public boolean clearAdminsFromSession(final List<String> csns, final CallContext context,
                                          final RoverSessionType sessionType) {

        // csns must be non-null; an empty list or a missing session returns false without any
        // server call.
        MARSession session = (MARSession) getSession(sessionType);

        if (csns.isEmpty() || session == null) {
            return false;
        }

        List<Admin> adminList = new ArrayList<>();

        Map<String, Admin> allSessionAdmins = session.getCart().getAdmins();
        // Each lock is removed and the admin is looked up before the cart changes, because the
        // admins list is built from the cart; an ID not in the cart adds null.
        for (String csn : csns) {
            removeRxLock(csn);
            adminList.add(allSessionAdmins.get(csn));
        }

        // The cart is updated locally whether or not a context is given.
        session.getCart().removeItems(csns);

        // With a null context only local state changes; otherwise RemoveAdmins is sent with the
        // session's MAR state and reports to that context.
        if (context != null) {
            RemoveAdmins.removeAdmins(getEpicConnection(), adminList, session.getMarState(), context);
        }

        return true;
    }

    /**
     * Clear all admins in the cart of this session.
     */
    @Override
    public boolean clearAllAdminsFromSession(CallContext context, RoverSessionType sessionType) {

        MARSession session = (MARSession) getSession(sessionType);

        if (session == null) {
            return false;
        }

        // A copy of the cart's keys is passed because clearAdminsFromSession removes those same
        // items from the cart while it works through the list.
        return clearAdminsFromSession(new ArrayList<String>(session.getCart().getAdmins().keySet()), context,
                                      sessionType);
    }

    /**
     * Determines whether the time since the last pause is still within the interruption duration.
     *
     * @return true if less than the interruption duration has passed since the interruption started
     */
    public boolean isInterruptionExpired() {

        // Elapsed seconds since onPause recorded the start; e.g. start 10,000 ms, now 70,500 ms
        // gives 60.5 s, which with a duration of 90 returns true.
        long now = System.currentTimeMillis();

        double timeout = (now - interruptionStartTime) / 1e3;

        return timeout < interruptionDuration;
    }

    /**
     * Dismisses any active alert fragments.
     *
     * @return true if there were no outstanding messages to be shown, false otherwise.
     */
    @Override
    public boolean dismissAlerts() {
        // Checked in this order; when nothing was dismissed, or nothing remains queued, the method
        // returns true.
        String[] tags =
                new String[]{
                        MessageDialog.CLASS_NAME,
                        ConfirmExitDialog.CLASS_NAME,
                        MessageDialogFragment.fragmentTag,
                        OUTSTANDING_MESSAGE_TAG,
                        SIMPLE_ALERT_TAG
                };

        for (String tag : tags) {
            // After any dismissal, a remaining queued message is shown at once and false is
            // returned, so later tags are not checked.
            if (dismissDialog(tag)) {
                // Dismissing the outstanding message dialog also drops its message from the queue,
                // so the same message is not shown again.
                if (OUTSTANDING_MESSAGE_TAG.equals(tag)) {
                    backgroundState.removeNextOutstandingMessage();
                }
                if (backgroundState.hasOutstandingMessages()) {
                    showOutstandingMessage(backgroundState.getNextOutstandingMessage());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks whether a session requires confirmation before allowing patient close.
     *
     * @param page the next page to navigate to after confirmed close action.  Can be null.
     * @param nav  the next navigation event after the user has confirmed closing.  Can be null.
     *
     * @return true if the patient can be closed, false otherwise.
     */
    private boolean checkSessionsCanClose(final PageEntry page, final NavigationEvent nav) {

        // The first session whose handleClose refuses decides; a null result or canClose lets the
        // loop go on to the next session.
        if (sessions != null) {

            for (RoverSessionType type : sessions.keySet()) {

                IRoverSession session = sessions.get(type);

                if (session == null) {
                    continue;
                }

                final IRoverSession.HandleCloseResult result = session.handleClose(this);

                if (result == null || result.canClose) {
                    continue;
                }

                final String tag = ConfirmExitDialog.CLASS_NAME;

                //dismiss the current DialogFragment if one exists
                dismissDialog(tag);

                // The dialog carries the session type, page and navigation event, so
                // onConfirmationOk can clear that session and carry on with the requested move.
                final DialogFragment dialogFragment = ConfirmExitDialog.newInstance(result.title, result.message,
                                                                           result.positiveButtonTitle,
                                                                           result.negativeButtonTitle, type, page, nav);
                // Returning false makes callers stop the close or navigation until the user
                // confirms.
                dialogFragment.show(getSupportFragmentManager(), tag);

                return false;
            }
        }

        return true;
    }

    @Override
    public void onConfirmationOk(final RoverSessionType sessionType, final PageEntry page, final NavigationEvent nav) {
        // Only MAR-type sessions are handled; a confirmation for any other type does nothing.
        if (sessionType.isMARTypeSession()) {
            // Clears the session's cart and locks and sends RemoveAdmins with this activity as the
            // call context, before navigating.
            clearAllAdminsFromSession(this, sessionType);

            // navigate to the selected page, if non-null
            if (page != null) {
                // The page goes through onPageRequested again; with the cart now empty the close
                // check should no longer block the exit.
                onPageRequested(page, null);
            }

            if (nav != null) {
                nav.dispatch(this);
            }
        }
    }

    @Override
    public void onConfirmationCancel(final RoverSessionType sessionType) {
        // Cancelling returns the user to the page of the session that blocked the close; other
        // types stay where they are.
        switch (sessionType) {
            case MAR:
                onPageRequested(new PageEntry(MenuEntry.MedicationAdministration), null);
                break;
            case Blood:
                onPageRequested(new PageEntry(MenuEntry.BloodAdministration), null);
                break;
            case Feedings:
                onPageRequested(new PageEntry(MenuEntry.Feedings), null);
                break;
            case Immunizations:
                onPageRequested(new PageEntry(MenuEntry.MassImmunization), null);
                break;
            default:
                // Nothing to do here
                break;
        }

    }

    @Override
    public void onJumpComplete(String tag) {
        // Forwarded only when a jump listener is set; the pending-admins dialog is shown first
        // when the MAR cart had admins.
        if (jumpListener != null) {
            if (pendingDialogShown) {
                showJ2hPendingDialog();
            }
            jumpListener.onJumpComplete(tag);
        }

        // Jump state is cleared even with no listener, so each prepareSessionLoad starts fresh.
        pendingDialogShown = false;
        waitingForSessions = false;
        progressMessage = null;
        pendingMessage = null;
    }

    @Override
    public void setJumpListener(JumpListener listener) {
        jumpListener = listener;
    }

    @Override
    public void dismissProgressIndicator() {
        dismissProgress();
    }

    @Override
    public boolean continuePendingJump() {
        // Called when waiting for sessions ends; the stored pending message is passed on as the
        // jump tag.
        dismissProgress();
        onJumpComplete(pendingMessage);
        return true;
    }

    /**
     * Sets up for the jump2handle call.
     */
    @Override
    public void prepareSessionLoad(boolean shouldShowWorkspace) {

        // Waits only when a Flowsheets session exists and the current fragment host is selected;
        // otherwise the jump listener is called at once.
        waitingForSessions = false;

        // Show the pending dialog only if there are admins in the MAR cart
        pendingDialogShown = !hasNoAdmins();

        if (sessions.containsKey(RoverSessionType.Flowsheets)) {
            waitingForSessions = isSelected();
        }

        if (waitingForSessions) {
            pendingMessage = getString(ComponentStrings.sessionsPendingMessage);
            progressMessage = getString(ComponentStrings.sessionsLoadingMessage);
            // The progress dialog stays up until dismissProgressIndicator or continuePendingJump
            // dismisses it.
            progressDialog = ProgressDialog.show(this, null, progressMessage, true);
        } else {
            // Requires setJumpListener to have been called before this.
            jumpListener.onJumpComplete(null);

            if (pendingDialogShown) {
                showJ2hPendingDialog();
            }
        }
    }

    /**
     * @return true if there is no MAR session or its cart is empty
     */
    private boolean hasNoAdmins() {
        // Only the MAR session is checked; admins in other MAR-type carts do not trigger the
        // pending dialog.
        MARSession session = (MARSession) getSession(RoverSessionType.MAR);
        return session == null || session.getCart().getAdmins().isEmpty();
    }

    /**
     * Dismisses the progress dialog (if any)
     */
    @Override
    public void dismissProgress() {
        super.dismissProgress();
        // Safe to call when no dialog was shown or it is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a modal alert that pended jobs are still in progress.
     */
    private void showJ2hPendingDialog() {
        DialogFragment dialog = MessageDialog
                .newDialog(getString(ComponentStrings.pendingAdminsTitle),
                           getString(ComponentStrings.pendingAdminsMessage), getString(ComponentStrings.pendingAdminsAction),
                           getString(ComponentStrings.ok));
        // Its result takes the user to medication administration and asks the MAR fragment to show
        // its pending admins.
        dialog.show(getSupportFragmentManager(), J2H_PENDING_TAG);
    }

    /**
     * Dismisses a dialog with the provided tag, if one is currently being displayed.
     *
     * @param dialogTag the dialog tag.
     * @return true if a dialog was dismissed
     */
    private boolean dismissDialog(final String dialogTag) {
        // The tag lookup assumes any fragment under the tag is a DialogFragment.
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogTag);

        if (dialogFragment != null) {
            dialogFragment.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Shows the provided message in a dialog.
     *
     * @param result the outstanding message.
     */
    private void showOutstandingMessage(final ScanValidationResult result) {
        // A null result means the queue is empty, so nothing is shown.
        if (result == null) {
            return;
        }

        DialogFragment dialog = MessageDialog.newDialog(result.getTitle(), result.getMessage(),
                                                              getString(ComponentStrings.ok), null);
        dialog.show(getSupportFragmentManager(), OUTSTANDING_MESSAGE_TAG);
    }

    /**
     * Shows a modal alert that can't be cancelled.
     */
    private void showSimpleAlert() {
        DialogFragment dialog = MessageDialog
                .newDialog(getString(ComponentStrings.lockTimeoutTitle),
                           getString(ComponentStrings.lockTimeoutMessage), getString(ComponentStrings.ok), null);
        // Cannot be cancelled, so the user must respond; both the result and a dismissal run
        // continueSession for every MAR-type session.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), SIMPLE_ALERT_TAG);
    }

    @Override
    public void onConfirmed(String tag) {
        switch (tag) {
            case SIMPLE_ALERT_TAG:
                // After a lock timeout, each MAR-type fragment hides its loading state, or the
                // stack is flagged for clearing when none is registered.
                for (RoverSessionType type : RoverSessionType.allMARTypeSessions) {
                    continueSession(type);
                }
                break;
            case OUTSTANDING_MESSAGE_TAG:
                // Messages are shown one at a time; sessions resume only after the last queued
                // message has been handled.
                backgroundState.removeNextOutstandingMessage();
                if (backgroundState.hasOutstandingMessages()) {
                    showOutstandingMessage(backgroundState.getNextOutstandingMessage());
                    break;
                }
                for (RoverSessionType type : RoverSessionType.allMARTypeSessions) {
                    resumeSession(type);
                }
                break;
            case PATIENT_LOAD_FAILED_TAG:
                closePatient();
                break;
            case J2H_PENDING_TAG:
                // Opens the medication administration page first so the MAR fragment can be
                // registered before showPendingAdmins is called.
                onPageRequested(new PageEntry(MenuEntry.MedicationAdministration), null);
                if (activeFragments.get(RoverSessionType.MAR) != null) {
                    activeFragments.get(RoverSessionType.MAR).showPendingAdmins();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelled(String tag) {
        // For these tags a dismissal acts like the button result, so closing a dialog any other
        // way cannot skip the follow-up; other tags do nothing here.
        if (tag.equals(OUTSTANDING_MESSAGE_TAG)
                || tag.equals(PATIENT_LOAD_FAILED_TAG)
                || tag.equals(SIMPLE_ALERT_TAG)) {
            onConfirmed(tag);
        }
    }

    /**
     * Gets the session for the object, if one has been set
     *
     * @param type the session type to retrieve
     *
     * @return the IRoverSession for the corresponding RoverSessionType, or null if no session has been set yet.
     */
    @Override
    public IRoverSession getSession(RoverSessionType type) {
        // Returns null for a type that was never set.
        return sessions.get(type);
    }

    @Override
    public void setSession(RoverSessionType type, IRoverSession session) {
        // Each type may be set only once; a second set, or a null session, throws.
        if (sessions.containsKey(type) && sessions.get(type) != null) {
            throw new IllegalStateException(type.toString() + " Session has already been set.");
        }

        if (session == null) {
            throw new InvalidParameterException("The session parameter cannot be null.");
        }

        if (sessions.containsKey(type) && sessions.get(type) != null) {
            throw new IllegalStateException(type.toString() + " Session has already been set.");
        }

        // Writes into the shared map after onPatientLoaded, so other activity instances of the
        // same patient context see the session.
        sessions.put(type, session);
    }

    @Override
    public Connection getCallingConnection() {
        return this.getEpicConnection();
    }

    public CallContext getNotifier() {
        return commandHost;
    }

    public void checkNfcTimeLog() {

        // Without TimeLog access the user is told, queued scan tags are dropped and no navigation
        // happens.
        if (!getEpicSettings().getAccessibility(HaikuSecurityPoint.TimeLog).equals(AccessLevel.Enabled)) {
            messenger.showMessage(this, getString(StringIds.timeLogNotEnabled));

            if (nfcSession != null) {
                nfcSession.clearScanTags();
            }

            return;
        }

        // If NFC is not fully set up, it is initialized and the method returns; queued scans are
        // handled on a later call.
        if (nfcSession == null || nfcReader == null || nfcReader.getAssignedTags() == null) {
            initNfc();
            return;
        }

        // pop up most recent
        if (nfcSession.getScanTags() != null && !nfcSession.getScanTags().isEmpty()) {

            // Scans are dropped with a message when the activity is not ready for NFC or there is
            // no patient, so a stale scan is not replayed later.
            if (!NfcUtils.isActivityReady(this)) {

                nfcSession.clearScanTags();
                messenger.showMessage(this, getString(StringIds.nfcNotReady));
                return;
            }

            if (getPatient() == null) {

                nfcSession.clearScanTags();
                messenger.showMessage(this, getString(ComponentStrings.nfcNoPatient));
                return;
            }

            // Builds a patient URI targeting AdminInfo and wraps it in a DeepLink navigation event
            // flagged as NFC-triggered.
            Uri uri = OpenPatientUriParser
                    .buildUri(MenuEntry.AdminInfo,
                            getPatient().getID(),
                            "",
                            getOriginalOpenPatientSource(),
                            null);
            DeepLink link = new DeepLink(uri.toString(), "", null, false);
            PageEntry page = new PageEntry(MenuEntry.MenuEntryKind.DeepLink);
            Bundle bundle = new Bundle();
            bundle.putParcelable("DeepLink", link);
            bundle.putBoolean("nfcDeepLink", true);

            // Stored so onPostResume can replay it if it is not consumed now; showNfcDeepLink
            // clears it either way.
            pendingNavigation = new NavigationEvent(page, false, bundle);

            showNfcDeepLink();
        }
    }

    /**
     * Launches the NFC deep link
     */
    private void showNfcDeepLink() {

        // Success is judged only by AdminInfo being the displayed page afterwards; anything else
        // drops the scans and shows a failure message.
        onNavigationChangeRequested(pendingNavigation);

        // Clear anything stored in the NFC session and notify error if not successfully navigated to Admin Info
        if (getDisplayedPage() == null || getDisplayedPage().getMenuEntry() != MenuEntry.AdminInfo) {
            nfcSession.clearScanTags();
            messenger.showMessage(this, getString(ComponentStrings.nfcNavigationFailed));
        }
        // Cleared after each attempt so onPostResume does not navigate again.
        pendingNavigation = null;
    }

    @Override
    public void onBackPressed() {

        // An open drawer is closed first; only when handleBack returns false is the patient closed
        // before the default back handling.
        if (isNavigationDrawerOpen()) {

            closeNavigationDrawer();

        } else if (!handleBack()) {

            closePatient();
            super.onBackPressed();
        }
    }


    @Override
    protected boolean handleBack() {
        // Navigation handled by the superclass wins; only then are the sessions asked whether the
        // patient may close.
        if (super.handleBack()) {
            return true;
        }

        if (canClosePatient(new PageEntry(MenuEntry.MenuEntryKind.ExitPatient))) {
            // Sessions are closed here and false is returned so onBackPressed goes on to close the
            // patient; true means a session refused and the confirm dialog is showing.
            close();
            // Don't allow the default navigation
            return false;
        }

        return true;
    }

    private boolean canClosePatient(final PageEntry nextPage) {
        return checkSessionsCanClose(nextPage, null);
    }

    private boolean checkCanCloseRequest(final NavigationEvent nav) {
        return checkSessionsCanClose(null, nav);
    }

    private boolean handleDeepLink(Uri uri, Bundle extras) {
        // Only patient URIs with a patient ID are handled; others return false so callers can fall
        // back.
        if (uri == null || OpenPatientUriParser.getPatientId(uri) == null) {
            return false;
        }

        final String targetEntryKey = OpenPatientUriParser.getTargetEntryKey(uri);

        final MenuEntry action = resolveMenuEntry(targetEntryKey);

        if (action == null) {
            return false;
        }

        // Access is checked only on an authenticated connection; a disabled section shows its
        // title in a message and the link is not followed.
        if (Connection.isAuthenticated(getEpicConnection())
                && action.getAccessibility(getEpicSettings()) != AccessLevel.Enabled) {
            messenger.showMessage(this, getString(ComponentStrings.sectionNotAccessible,
                                                                 MenuEntry.getTitle(action, this,
                                                                                    getEpicSettings())));

            return false;
        }

        PageEntry pageEntry = findPage(action);

        // Refresh the summary and worklist pages on navigation to them.
        if (pageEntry != null &&
                ( pageEntry.getMenuEntry() == MenuEntry.PatientSummary ||
                          pageEntry.getMenuEntry() == MenuEntry.Worklist )) {
            // Summary and worklist are selected first to refresh them, which also makes the
            // target-reached check below succeed against the displayed page.
            selectPage(pageEntry);
        }

        return checkDeepLinkTarget(pageEntry, targetEntryKey, extras);
    }

    private boolean checkDeepLinkTarget(PageEntry pageEntry, String targetEntryKey, Bundle extras) {
        // Reached when the page is already displayed or openPage succeeds; a null page counts as
        // not reached.
        final boolean isTargetReached = pageEntry != null && ( pageEntry
                .equals(getDisplayedPage()) || openPage(pageEntry, extras) );

        if (!isTargetReached) {
            String sectionName = null;

            //we have an unavailable section deep link, show an appropriate message to the user
            final MenuEntry entry = MenuEntry.getFromKey(targetEntryKey);

            if (entry != null) {
                sectionName = MenuEntry.getTitle(entry, this, getEpicSettings());
            }

            // Names the section when its title resolves, otherwise shows a generic unavailable
            // message.
            if (!TextUtils.isEmpty(sectionName)) {
                messenger.showMessage(this, getString(ComponentStrings.sectionUnavailable, sectionName));
            } else {
                messenger.showMessage(this, getString(ComponentStrings.deepLinkUnavailable));
            }
        }

        return isTargetReached;
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent nav) {

        // Without a patient there is nothing to close or deep link into, so the superclass handles
        // everything.
        if (getPatient() == null) {
            // No patient exists.  No need to check for deep links
            return super.onNavigationChangeRequested(nav);
        }

        if (nav.getEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink) {

            final DeepLink dl = (DeepLink) nav
                    .getExtras()
                    .get("DeepLink");

            // Only a valid deep link with a URI this activity can handle is routed here; anything
            // else falls through to the close check below.
            if (dl != null && dl.getUri() != null && dl.isValid()) {

                Uri uri = Uri.parse(dl.getUri());
                Bundle extras = nav.getExtras();

                if (canHandleDeepLink(uri)) {

                    if (nav.getExtras() == null) {
                        nav.setExtras(new Bundle());
                    }

                    // Records the resolved target entry in the extras before the superclass sees
                    // the event.
                    nav.getExtras().putSerializable("TARGET_DEEP_LINK_ACTIVITY", resolveMenuEntry(OpenPatientUriParser.getTargetEntryKey(uri)));

                    boolean isTargetReached = false;

                    if (!super.onNavigationChangeRequested(nav)) {
                        // Handled here only if the superclass did not take the event.
                        isTargetReached = handleDeepLink(uri, extras);
                    }

                    // Clear the cached deep link
                    DeepLinkRouter.setPendingDeepLink(null);

                    if (isTargetReached && Connection.isAuthenticated(getEpicConnection())) {
                        // Acknowledged only when the page was reached on an authenticated
                        // connection; the method returns true regardless.
                        dl.acknowledge(getEpicConnection(), this);
                    }

                    return true;
                }
            }

            // For other deep links and offline switches, a close refusal shows the confirm dialog
            // with this event and consumes it, so OK later dispatches it.
            if (super.onNavigationChangeRequested(nav) || !checkCanCloseRequest(nav)) {
                return true;
            }
        }

        if (nav.getEntry().getKind() == MenuEntry.MenuEntryKind.ApplicationSwitchOffline) {

            if (super.onNavigationChangeRequested(nav) || !checkCanCloseRequest(nav)) {
                return true;
            }
        }

        return super.onNavigationChangeRequested(nav);
    }

    @Override
    public void onPatientLoaded(Patient patient, Encounter encounter, OpenPatientSource source) {
        // Runs after the superclass has loaded patient and encounter, because the shared sessions
        // below belong to the patient context.
        super.onPatientLoaded(patient, encounter, source);

        // Merge the sessions created so far into the shared sessions of the patient context
        HashMap<RoverSessionType, IRoverSession> previousSessions = sessions;
        sessions = getEpicSettings().sharedObject(Sessions.class).getSessions();
        sessions.putAll(previousSessions);

        refreshNavigationItems();

        View contentView = findViewById(ViewIds.patientContent);
        PageEntry startPage = getCurrentEntry();

        if (getSideNavigation() != null) {
            getSideNavigation().setPatientAvailable(true);
        }

        // Without a content view or a start page the activity cannot show anything and finishes;
        // the start page case tells the user first.
        if (contentView == null) {
            finish();
            return;
        }

        if (startPage == null) {
            messenger.showMessage(this, getString(ComponentStrings.noStartPage));
            finish();
            return;
        }

        if (getEpicSettings().getAccessibility(HaikuSecurityPoint.TimeLog).equals(AccessLevel.Enabled)) {
            initNfc();
        }

        // An NFC scan in the launching intent is processed once the patient is known, since tag
        // handling needs the patient ID.
        String nfcTagUid = getIntent().getStringExtra("nfcScanUuid");
        if (!TextHelper.isEmptyOrBlank(nfcTagUid, true)) {
            handleNfcScan(nfcTagUid);
        }

        String targetEntryKey = OpenPatientUriParser.getTargetEntryKey(getIntent().getData());
        boolean linkShown = false;

        // A deep link in the launching intent is tried first, with its query parameters as extras;
        // if both it and the start page fail, the activity finishes.
        if (getIntent().getData() != null && targetEntryKey != null) {
            Bundle extras = new Bundle();
            Uri data = getIntent().getData();

            // Pass the query parameters of the deep link on as extras
            for (String parameterName : data.getQueryParameterNames()) {
                extras.putString(parameterName, data.getQueryParameter(parameterName));
            }

            linkShown = handleDeepLink(data, extras);
            if (!linkShown && !openInitialPage(startPage)) {
                finish();
            }
        } else if (!openInitialPage(startPage)) {
            finish();
        }

        // Shown at most once per activity instance, even if onPatientLoaded runs again.
        if (isPatientSummaryAvailable() && !summaryShown) {
            summaryShown = true;
            // A patient opened by a link to one of its pages stays on that page.
            if (!linkShown) {
                showPatientSummary(false);
            }
        }

        if (patient != null) {
            // Adds the patient to the recent list only when a patient was actually passed in.
            RecentPatients.add(this, patient.getID());
        }
    }

    @Override
    public void onPatientLoadError(String message) {
        closePatient();
        super.onPatientLoadError(message);
    }

    @Override
    protected void onPause() {

        // Records the pause time that isInterruptionExpired measures against, and clears the
        // interruption flag so onResume decides it afresh.
        inInterruptionWorkflow = false;
        interruptionStartTime = System.currentTimeMillis();
        activityPostResumed = false;

        if (nfcReader != null) {
            nfcReader.detach();
        }

        if (nfcSession != null) {
            nfcSession.detach();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        super.onPause();

        // The background receiver is removed only when rotating, finishing or launching another
        // activity; during a normal pause it stays registered, so going to the background still
        // pends the carts.
        if (isChangingConfigurations() || isFinishing() || isStartingActivity()) {

            unregisterBackgroundReceivers();
        }

        // Confirm and summary dialogs survive rotation but are dismissed on any other pause.
        if (!isChangingConfigurations()) {

            dismissDialog(ConfirmExitDialog.CLASS_NAME);
            dismissDialog(MessageDialogFragment.fragmentTag);
        }

        BadgeManager.getInstance().removeListener(this);

        // Commands started through getNotifier do not outlive the pause.
        commandHost.cancelCommands();
    }

    @Override
    protected void onPostResume() {

        super.onPostResume();

        // Notify any listeners waiting on activity posted
        if (postResumeListener != null) {
            // The listener is notified before activityPostResumed is set.
            postResumeListener.onActivityPostResume();
        }

        activityPostResumed = true;

        // Shows a message queued while paused, unless an outstanding message dialog is already
        // attached.
        if ((MessageDialog) getSupportFragmentManager()
                .findFragmentByTag(RoverPatientActivity.OUTSTANDING_MESSAGE_TAG) == null) {

            showOutstandingMessage(backgroundState.getNextOutstandingMessage());
        }

        if (getEpicSettings().getAccessibility(HaikuSecurityPoint.TimeLog).equals(AccessLevel.Enabled)) {

            checkNfcTimeLog();
        }

        // Replays an NFC navigation that could not run before the activity was fully resumed.
        if (pendingNavigation != null) {

            showNfcDeepLink();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Compares now with the pause time from onPause, so a return inside the window sets the
        // interruption flag.
        updateInterruptionState();

        // Cleared here because onPause has already used it to decide whether to unregister
        // receivers.
        startingActivity = false;
        registerBackgroundReceivers();

        if (getPatient() != null &&
                    getEpicSettings().getAccessibility(HaikuSecurityPoint.TimeLog).equals(AccessLevel.Enabled)) {

            initNfc();
        }

        if (usesCustomActionBar()) {

            refreshNotificationWorker();
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(ComponentLayouts.patientActionBar);

            // Let the custom action bar view fill the width
            View v = getSupportActionBar().getCustomView();
            // The cast assumes the custom view lives inside a Toolbar, so its layout params are
            // Toolbar.LayoutParams.
            Toolbar.LayoutParams params = (Toolbar.LayoutParams) v.getLayoutParams();
            params.width = Toolbar.LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);

            // Clicking the action bar opens the patient summary popup
            if (getEpicSettings().getAccessibility(HaikuSecurityPoint.Snapshot)
                        .equals(AccessLevel.Enabled)) {
                getSupportActionBar().getCustomView()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Whether the popup is enabled is checked at click time, so
                                // setPatientSummaryPopupEnabled takes effect without
                                // re-registering the listener; an attached dialog is not shown
                                // twice.
                                if ( patientSummaryPopupEnabled ) {
                                    FragmentManager fm = getSupportFragmentManager();

                                    MessageDialogFragment alertDialog =
                                            (MessageDialogFragment) fm
                                                    .findFragmentByTag(
                                                              MessageDialogFragment.fragmentTag);

                                    if (alertDialog == null) {
                                        alertDialog = MessageDialogFragment.newInstance();
                                        alertDialog.show(getSupportFragmentManager(),
                                                                MessageDialogFragment.fragmentTag);
                                    }
                                }
                            }
                        });
            }
        }

        // Restarts the lock timer only when locks are held, such as locks restored from saved
        // state.
        if (lockingWorkflowSender.hasLockingWorkflowLocks()) {

            lockingWorkflowSender.startLockingWorkflowTimer();
        }

        BadgeManager.getInstance().addListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // Each value pairs with a read in onCreateExtra; the responses map is stored through
        // putSerializable, so its entries are serialized along with the map.
        savedInstanceState.putStringArrayList(ARG_ACTIVE_LOCKS, lockingWorkflowSender.getActiveLocks());
        savedInstanceState.putBoolean(ARG_INTERRUPTION_RECOVERY, interruptionRecoveryEnabled);
        savedInstanceState.putLong(ARG_INTERRUPTION_START_TIME, interruptionStartTime);
        savedInstanceState.putBoolean(ARG_IN_INTERRUPTION_WORKFLOW, inInterruptionWorkflow);
        savedInstanceState.putSerializable(ARG_SAVE_ADMINS_RESPONSE, saveAdminsResponses);
        savedInstanceState.putInt(ARG_INTERRUPTION_DURATION, interruptionDuration);
    }

    @Override
    protected boolean usesPatientContext() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Set before super so getIntent returns the new intent from here on.
        setIntent(intent);
        super.onNewIntent(intent);

        String nfcTagUid = intent.getStringExtra("nfcScanUuid");
        if (!TextHelper.isEmptyOrBlank(nfcTagUid, true)) {

            // An NFC intent is handled as a scan and never as a deep link; without TimeLog access
            // only a message is shown.
            if (!getEpicSettings().getAccessibility(HaikuSecurityPoint.TimeLog).equals(AccessLevel.Enabled)) {
                messenger.showMessage(this, getString(StringIds.timeLogNotEnabled));
                return;
            }

            if (nfcSession == null || nfcReader == null) {
                initNfc();
            }

            handleNfcScan(nfcTagUid);

            return;
        }

        // Handles URI that should update the workspace base on the Activity in the URI
        String targetEntryKey = OpenPatientUriParser.getTargetEntryKey(intent.getData());

        // A new intent without a target entry key is ignored.
        if (targetEntryKey == null) {
            return;
        }

        MenuEntry targetEntry = MenuEntry.getFromKey(targetEntryKey);

        if (targetEntry == null) {
            messenger.showMessage(this, getString(ComponentStrings.deepLinkUnavailable));
            return;
        }

        // Opened directly with handleDeepLink and no extras, unlike the launch path, which passes
        // query parameters.
        if (canHandleDeepLink(intent.getData())) {

            handleDeepLink(intent.getData(), null);
        }
    }

    private void handleNfcScan(String nfcTagUid) {

        // Initializes NFC when a helper is missing or the tag list has not loaded, before the tag
        // is checked.
        if (nfcSession == null || nfcReader == null || !nfcReader.isLoaded()) {
            initNfc();
        }

        if (nfcSession == null || nfcReader == null) {
            return;
        }

        if (TextHelper.isEmptyOrBlank(nfcTagUid, true)) {
            return;
        }

        // Only tags assigned through the tag assigner are queued; checkNfcTimeLog then turns
        // queued scans into navigation.
        if (!nfcReader.isTagAssigned(nfcTagUid)) {
            messenger.showMessage(this, getString(ComponentStrings.nfcTagNotAssigned));
            return;
        }

        nfcSession.addScanTag(nfcTagUid);
    }

    /**
     * Navigates to the medication administration page, if available.
     */
    public void openMedicationAdministration() {

        PageEntry pageEntry = findPageByKey(MenuEntry.MedicationAdministration.getKey());

        // Does nothing when the page is not among the available pages.
        if (pageEntry != null) {
            selectPage(pageEntry);
        }
    }

    @Override
    public void onBadgeChanged(FetchBadges.Badge badge) {
        refreshNotificationWorker();
    }


    @Override
    public void onNotificationsChanged() {
        refreshNotificationWorker();
    }

    /**
     * Asks the notification worker to refresh
     */
    private void refreshNotificationWorker() {

        NotificationWorker worker = NotificationWorker.getInstance(this);

        // The worker may be absent, in which case there is nothing to refresh.
        if (worker == null) {
            return;
        }

        worker.refresh();
    }

    /**
     * @return is this activity attempting to start another activity
     */
    private boolean isStartingActivity() {

        return ( this.startingActivity );
    }

    /**
     * Registers the logout task and the background receiver.
     */
    private void registerBackgroundReceivers() {

        // The logout task is added only on an authenticated connection, matching the check in
        // unregisterBackgroundReceivers.
        if (Connection.isAuthenticated(getEpicConnection())) {
            getEpicConnection().addLogoutOperation(timeoutTask);
        }

        final IntentFilter backgroundFilter = new IntentFilter();
        backgroundFilter.addAction("com.brivitra.android.application.background");
        LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver, backgroundFilter);
    }

    /**
     * Removes the logout task and unregisters the background receiver.
     */
    private void unregisterBackgroundReceivers() {

        // Also guards against a null connection, since this can run from the background receiver
        // and from onPause.
        if (getEpicConnection() != null && Connection.isAuthenticated(getEpicConnection())) {
            getEpicConnection().removeLogoutOperation(timeoutTask);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);
    }

    @Override
    public void addRxLock(String csn) {

        lockingWorkflowSender.addRxLock(csn);
    }

    /**
     * Set a listener to receive an onActivityPostResume notification.  Only a single listener can exist.
     *
     * @param listener the listener to be added
     */
    @Override
    public void setActivityPostResumeListener(final IActivityPostResumeListener listener) {

        postResumeListener = listener;
    }

    @Override
    public boolean isActivityPostResumed() {
        return activityPostResumed;
    }

    public void registerFragment(final RoverSessionType sessionType, final LoadingListener loadingListener) {

        activeFragments.put(sessionType, loadingListener);
    }

    public void registerSessionFragment(final RoverSessionType sessionType, final SessionSelectionListener sessionListener) {
        activeSessionFragments.put(sessionType, sessionListener);
    }

    @Override
    public void removeRxLock(String csn) {

        lockingWorkflowSender.removeRxLock(csn);
    }

    /**
     * Remove all rx locks associated to the admins in this session's cart.
     */
    private void removeRxLocksForSession(final MARSession session) {

        if (session == null) {
            return;
        }

        // Iterates a copy of the cart's keys, so the loop does not depend on the cart staying
        // unchanged.
        List<String> csnsWithAdministrations = new ArrayList<>(session.getCart().getAdmins().keySet());

        final Iterator<String> itr = csnsWithAdministrations.iterator();

        while (itr.hasNext()) {

            final String csn = itr.next();
            removeRxLock(csn);
        }
    }

    public void removeFragment(final RoverSessionType sessionType) {
        activeFragments.remove(sessionType);
    }

    public void removeSessionFragment(final RoverSessionType sessionType) {
        activeSessionFragments.remove(sessionType);
    }

    private void clearSessionFragmentState(RoverSessionType sessionType) {

        // The stored SessionSelectionListener is used through its SessionLifecycleListener type;
        // no registered fragment means nothing happens.
        final SessionLifecycleListener sessionLifecycle = activeSessionFragments.get(sessionType);

        if (sessionLifecycle != null) {

            sessionLifecycle.onStop2();
        }
    }

    @Override
    public void registerSession(RoverSessionType sessionType, SessionSelectionListener listener) {
        clearSessionFragmentState(sessionType);
    }

    @Override
    public void unregisterSession(RoverSessionType sessionType, SessionSelectionListener listener) {
        recoverSession(sessionType);
    }

    /**
     * Clears the session's cart and restarts its fragment.
     */
    private void recoverSession(RoverSessionType sessionType) {
        // The cart is emptied before the fragment restarts, so it starts without the interrupted
        // admins.
        clearSessionCart(sessionType);
        recoverSessionFragment(sessionType);
    }

    /**
     * Restarts the session's fragment, or marks the recovery as failed if there is none.
     */
    private void recoverSessionFragment(RoverSessionType sessionType) {

        final SessionLifecycleListener sessionLifecycle = activeSessionFragments.get(sessionType);

        if (sessionLifecycle != null) {
            sessionLifecycle.onStart2();
        } else {
            // With no fragment registered, the failure is recorded for the fragment to read
            // through failedInterruptionRecovery.
            backgroundState.setFailedInterruptionRecoveryForSession(sessionType, true);
        }
    }

    private void clearSessionCart(RoverSessionType sessionType) {

        if (sessions.containsKey(sessionType) && getSession(sessionType) instanceof MARSession) {

            MARSession session = (MARSession) getSession(sessionType);
            session.getCart().removeAll();
        }
    }

    /**
     * Hides the loading state of the session's fragment, or marks the stack to be cleared if there is none.
     */
    private void continueSession(RoverSessionType sessionType) {

        // Used after a lock timeout: the fragment leaves its loading state, or the stack is
        // flagged for clearing.
        LoadingListener loadingListener = activeFragments.get(sessionType);

        if (loadingListener != null) {
            loadingListener.hideLoading();
        } else {
            backgroundState.setShouldClearStackForSession(sessionType, true);
        }
    }

    /**
     * Shows the loading state of the session's fragment, or marks the stack to be cleared if there is none.
     */
    private void resumeSession(RoverSessionType sessionType) {

        // Used after a pend or a message: the fragment shows loading, or the stack is flagged for
        // clearing.
        LoadingListener loadingListener = activeFragments.get(sessionType);

        if (loadingListener != null) {
            loadingListener.showLoading();
        } else {
            backgroundState.setShouldClearStackForSession(sessionType, true);
        }
    }

    /**
     * @param sessionType the session to check
     *
     * @return is a save admins call for the session being processed
     */
    public boolean isPendingInProgress(final RoverSessionType sessionType) {

        return ( backgroundState.isPendingInProgress(sessionType) );
    }

    public boolean shouldAttemptRecovery(boolean shouldClear, RoverSessionType type) {

        // Read first, then optionally cleared, so a caller can consume the flag once by passing
        // true.
        boolean shouldAttemptRecovery = backgroundState.shouldAttemptInterruptionRecoveryForSession(type);

        if (shouldClear) {
            backgroundState.setShouldAttemptInterruptionRecoveryForSession(type, false);
        }

        return shouldAttemptRecovery;
    }

    /**
     * Selects the session in its fragment, or marks the recovery to be attempted later if there is none.
     */
    private void attemptInterruptionRecovery(RoverSessionType sessionType) {

        SessionSelectionListener selectionListener = activeSessionFragments.get(sessionType);

        if (selectionListener != null) {
            // The fragment reselects its session and can read the stored save admins response.
            selectionListener.selectSession(sessionType);
        } else {
            // Recorded for the fragment to pick up through shouldAttemptRecovery once it
            // registers.
            backgroundState.setShouldAttemptInterruptionRecoveryForSession(sessionType, true);
        }
    }

    /**
     * Did the interruption recovery fail for the session?
     *
     * @param shouldClear Indicates if the status should be
     *                    cleared after reading it.
     *
     * @return True if the interruption recovery failed for the session.
     */
    public boolean failedInterruptionRecovery(boolean shouldClear, RoverSessionType sessionType) {

        // Read-then-clear like shouldAttemptRecovery; the flag is set by recoverSessionFragment
        // when no fragment was registered.
        boolean shouldClearStack = backgroundState.failedInterruptionRecoveryForSession(sessionType);

        if (shouldClear) {
            backgroundState.setFailedInterruptionRecoveryForSession(sessionType, false);
        }

        return shouldClearStack;
    }

    /**
     * Should the stack of the session be cleared?
     *
     * @param shouldClear Indicates if the status should be
     *                    cleared after reading it.
     *
     * @return True if the stack of the session should be cleared. False otherwise.
     */
    public boolean shouldClearStack(boolean shouldClear, RoverSessionType sessionType) {

        // Set by continueSession and resumeSession when no fragment was registered, and forced
        // false when an error message is queued.
        boolean shouldClearStack = backgroundState.shouldClearStackForSession(sessionType);

        if (shouldClear) {
            backgroundState.setShouldClearStackForSession(sessionType, false);
        }

        return shouldClearStack;
    }

    /**
     * Sets the interruption duration in seconds; a duration of 0 disables interruption recovery.
     */
    public void setInterruptionDuration(int interruptionDuration) {
        // A duration of 0 turns recovery off, but a non-zero value never turns it back on; only
        // the capability or saved state enables it.
        this.interruptionDuration = interruptionDuration;

        if (interruptionDuration == 0) {
            interruptionRecoveryEnabled = false;
        }
    }

    public void setInterruptionCompleted(boolean interruptionComplete) {
        this.interruptionCompleted = interruptionComplete;
    }

    public boolean hasInterruptionCompleted() {
        return interruptionCompleted;
    }

    /**
     * @param needsRefresh Indicates whether the fragments need to refresh their data.
     */
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * @return Do the fragments need to refresh their data?
     */
    public boolean needsRefresh() {
        return needsRefresh;
    }

    @Override
    protected FragmentAdapter createFragmentAdapter(
            final FragmentNavigator fragmentNavigator) {
        return new RoverFragmentAdapter(getSupportFragmentManager(),
                fragmentNavigator );
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreateExtra(Bundle savedInstanceState) {
        // Runs after the superclass setup, so settings and patient are available for the checks
        // below.
        super.onCreateExtra(savedInstanceState);

        messenger = new MessageDisplay();

        if (getSideNavigation() != null) {
            getSideNavigation().setPatientAvailable(getPatient() != null);
        }

        // The shared map is used only for a PATIENT context; otherwise a local map is kept until
        // onPatientLoaded merges it.
        if (getEpicSettings().getType() == ContextType.PATIENT) {
            sessions = getEpicSettings().sharedObject(Sessions.class).getSessions();
        } else {
            sessions = new HashMap<>();
        }

        // A fresh start resets the static state and takes recovery from the capability; a
        // recreation restores locks, timing and responses.
        if (savedInstanceState == null) {

            lockingWorkflowSender = new LockingWorkflowKeepAliveSender(this, null);
            backgroundState.reset();
            interruptionRecoveryEnabled = getEpicSettings().hasCapability(HaikuCapability.ROVER_INTERRUPTION_HANDLING);
        } else {
            // On a lost or closing patient context the patient is closed and finish is called, but
            // the saved state below is still restored.
            if (getPatientContext() == null || getPatient() == null || getPatientContext().shouldClosePatient()) {
                closePatient();
                finish();
            }

            lockingWorkflowSender = new LockingWorkflowKeepAliveSender(this,
                               savedInstanceState.getStringArrayList(ARG_ACTIVE_LOCKS));

            interruptionRecoveryEnabled = savedInstanceState.getBoolean(ARG_INTERRUPTION_RECOVERY);

            interruptionStartTime = savedInstanceState.getLong(ARG_INTERRUPTION_START_TIME);
            inInterruptionWorkflow = savedInstanceState.getBoolean(ARG_IN_INTERRUPTION_WORKFLOW);
            saveAdminsResponses = (HashMap<RoverSessionType, SaveAdmins.Response>) savedInstanceState.getSerializable(ARG_SAVE_ADMINS_RESPONSE);

            interruptionDuration = savedInstanceState.getInt(ARG_INTERRUPTION_DURATION);
        }

        // Registered once per creation; the foreground receiver stays for the activity's whole
        // life and is removed only in onDestroy.
        NotificationWorker.register(this);

        // Register as a receiver of foreground events
        final IntentFilter foregroundFilter = new IntentFilter();
        foregroundFilter.addAction("com.brivitra.android.application.foreground");
        LocalBroadcastManager.getInstance(this).registerReceiver(foregroundReceiver, foregroundFilter);
    }

    /**
     * Will update the state of interruption.
     */
    private void updateInterruptionState() {

        // Sticky: once true it stays true until onPause resets it; e.g. a pause 30 s ago with a 60
        // s window sets it, and a later check at 90 s keeps it.
        inInterruptionWorkflow = inInterruptionWorkflow || ( interruptionRecoveryEnabled && isInterruptionExpired() );
    }


    @Override
    protected void onDestroy() {

        // Fields are dropped after the superclass has torn down.
        super.onDestroy();
        nfcReader = null;
        nfcSession = null;
        messenger = null;

        if (keepAliveTimer != null) {
            keepAliveTimer.stop();
        }

        // Pairs with the registration in onCreateExtra; the background receiver is removed
        // elsewhere.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundReceiver);
    }

    @Override
    public void onLockTimeOut() {

        // Acts only while resumed; the alert appears only when some cart actually had admins
        // cleared.
        if (activityPostResumed) {
            if (clearAllAdminsFromSessions(RoverPatientActivity.this)) {
                showSimpleAlert();
            }
        }
    }

    @Override
    public KeepAliveTimer getKeepAliveTimer() {

        return keepAliveTimer;
    }

    @Override
    public void setKeepAliveTimer(final KeepAliveTimer keepAliveTimer) {

        this.keepAliveTimer = keepAliveTimer;
    }

    @Override
    public PageEntry getCurrentEntry() {
        return getSelectedPage();
    }


    @Override
    public void setTitleText(CommonStrings title) {
        // Without an action bar the plain activity title is used instead of the custom title view.
        if (getSupportActionBar() == null) {
            super.setTitle(title.getValue());
            return;
        }

        View view = getSupportActionBar().getCustomView();

        // The title is set only when the custom view has a title view.
        if (view != null && view.findViewById(ViewIds.titleView) != null && title != null) {
            ((TextView) (view.findViewById(ViewIds.titleView))).setText(title.getValue());
        }
    }

    @Override
    public void setSubtitleText(CommonStrings subtitle) {
        if (getSupportActionBar() == null) {
            return;
        }

        View view = getSupportActionBar().getCustomView();

        if (view != null) {
            TextView subtitleView = (TextView) view.findViewById(ViewIds.subtitleView);

            if (subtitleView != null && subtitle != null) {
                // A null value hides the subtitle view; a null subtitle object leaves it
                // unchanged.
                if (subtitle.getValue() != null) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(subtitle.getValue());
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * @return the patient banner text with the banner colors, or null if there is no text (the
     * subtitle the patient's feature screens show)
     */
    public Spannable buildPatientTitle() {
        Patient patient = getPatient();
        CharSequence bannerText;

        if (patient != null) {
            // An absent patient yields empty text, and empty text makes the method return null.
            bannerText = new PatientBannerFormatter(this).format(patient);
        } else {
            bannerText = "";
        }

        SpannableString banner = null;

        if (!TextUtils.isEmpty(bannerText)) {
            // Padded with a space on each side, and both color spans cover the whole padded
            // string.
            banner = new SpannableString(" " + bannerText + " ");
            banner.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, ComponentColors.patientBannerText)),
                    0, banner.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            banner.setSpan(new BackgroundColorSpan(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(this, ThemeAttrs.patientBannerBackground)), 0,
                    banner.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return banner;
    }

    /**
     * Replaces the side navigation with back navigation in the action bar.
     */
    public void enableBackNavigation() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(ComponentDrawables.backIndicator);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // With side navigation off, the home button acts as back in onOptionsItemSelected.
            setSideNavigationEnabled(false);
        }
    }

    @Override
    public void setPatientSummaryPopupEnabled(boolean enabled) {
        patientSummaryPopupEnabled = enabled;

        // Reapplies the stored tooltip so the summary hint appears or disappears with the popup
        // setting.
        if (summaryTooltipData != null) {
            updateSummaryTooltip(summaryTooltipData);
        }
    }

    @Override
    public void showTooltip(TooltipBuilder data) {
        // A copy is kept so later changes to the caller's builder do not change what
        // setPatientSummaryPopupEnabled reapplies.
        summaryTooltipData = new TooltipBuilder(data); // save a clone
        updateSummaryTooltip(data);
    }

    @Override
    public void hideTooltip() {
        // Clears the stored tooltip so a later popup toggle does not bring it back.
        summaryTooltipData = null;
        updateSummaryTooltip(null);
    }

    /**
     * @return whether the side navigation is enabled, as setSideNavigationEnabled last set it
     */
    public boolean isSideNavigationEnabled() {
        return sideNavigationEnabled;
    }

    @Override
    public void setSideNavigationEnabled(boolean enabled) {
        sideNavigationEnabled = enabled;

        // Notification worker is refreshed after either change.
        if (sideNavigationEnabled) {
            enableSideNavigation();
        } else {
            disableSideNavigation();
        }

        refreshNotificationWorker();
    }

    @Override
    public void setSideNavigationVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(visible);
            actionBar.setDisplayHomeAsUpEnabled(visible);
            actionBar.setDisplayShowHomeEnabled(visible);
        }
    }

    @Override
    public boolean isSelected() {
        // False when no fragment host has been set.
        return getFragmentHost() != null && getFragmentHost().isSelected();
    }

    @Override
    public void refresh() {
        // Like isSelected, forwarded to the fragment host currently shown, if any.
        if (getFragmentHost() != null) {
            getFragmentHost().refresh();
        }
    }

    @Override
    public boolean hasChanges() {
        return getFragmentHost() != null && getFragmentHost().hasChanges();
    }

    @Override
    public ArrayList<Admin> getCartAdmins(RoverSessionType sessionType) {
        // Returns a new list of the cart's admins, so changes to it do not touch the cart.
        MARSession session = (MARSession) getSession(sessionType);
        return new ArrayList<>(session.getCart().getAdmins().values());
    }

    /**
     * Gets the SaveAdmins response
     * @return Latest save admins response for the specific session
     */
    public SaveAdmins.Response getSaveAdminsResponse(RoverSessionType sessionType) {
        return saveAdminsResponses.get(sessionType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts as back only when side navigation is disabled; otherwise the
                // superclass handles it.
                if (!sideNavigationEnabled) {
                    onBackPressed();
                    return true;
                }

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @TargetApi(16)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // When a MAR session refuses, the request is dropped; otherwise startingActivity is set so
        // onPause unregisters the background receiver.
        if (canStartActivity()) {
            startingActivity = true;
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (canStartActivity()) {
            startingActivity = true;
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * @return true if all sessions on this activity allow new activities to start, false if they do not.
     */
    public boolean canStartActivity() {

        // Every MAR session must allow the start; non-MAR sessions are not asked.
        if (sessions != null) {
            for (IRoverSession session : sessions.values()) {
                if (session instanceof MARSession) {
                    if (!( (MARSession) session ).canStartActivity(this)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * @return true if the activity is in an interruption workflow
     */
    public boolean isInInterruption() {
        return inInterruptionWorkflow;
    }

    /**
     * Saves the pending carts and then starts the given activity.
     *
     * @param intent The intent of the activity that is launching
     */
    public void startActivityWithSession(final Intent intent) {

        // Carts are pended with RoverBackground before the activity starts, and the startActivity
        // call is not checked by canStartActivity.
        startingActivity = true;
        savePendingCarts(PendingType.RoverBackground);
        super.startActivity(intent);
    }

    public NfcTagAssigner getNfcReader() {

        return nfcReader;
    }

    public NfcScanReporter getNfcSession() {

        return nfcSession;
    }

    private void resetNfc() {

        // Resets the scan manager and drops both helpers, so the next initNfc builds new ones.
        PatientScanManager.Companion.getSharedInstance(getEpicSettings()).reset();
        nfcReader = null;
        nfcSession = null;
    }

    public void setCurrentFragmentHost(OrderStateCallback callback) {
        this.currentFragmentHost = callback;
    }

    public OrderStateCallback getFragmentHost() {
        return currentFragmentHost;
    }

    @Override
    public void onPageRequested(final PageEntry entry, Bundle extras) {

        // Exit, logout and change department go through the close check; My Profile only shows a
        // toast; everything else goes to the superclass.
        if (entry.getKind() == MenuEntry.MenuEntryKind.ExitPatient ||
                    entry.getKind() == MenuEntry.MenuEntryKind.Logout ||
                    ( entry.getKind() == MenuEntry.MenuEntryKind.Action && entry.getKey()
                            .equals("CHANGE DEPARTMENT") )) {
            exitPatient(entry, extras);
        } else if (entry.getKind() == MenuEntry.MenuEntryKind.Action && entry.getKey()
                .equals("MY PROFILE")) {
            Toast.makeText(this, getString(ComponentStrings.myProfileUnavailable), Toast.LENGTH_SHORT).show();
        } else {
            super.onPageRequested(entry, extras);
        }
    }

    private void exitPatient(final PageEntry entry, Bundle menuEntryResult) {

        // When a session refuses, the confirm dialog carries this entry and onConfirmationOk
        // requests the page again.
        if (canClosePatient(entry)) {
            close();
            super.onPageRequested(entry, menuEntryResult);
        }
    }

    /**
     * Completion callback of the RemoveAdmins service; nothing to handle.
     */
    @com.brivitra.communication.ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.RemoveAdmins")
    private void removeAdminsFinished(Command<RemoveAdmins.Request, RemoveAdmins.Response> command) {}

    private boolean showPendingAdminsInstructions = true;
    private boolean showRecoverySnackbar;

    /** Whether the pending admins list still shows its instructions (until the user has seen them once). */
    public boolean shouldShowPendingAdminsInstructions() {
        return showPendingAdminsInstructions;
    }

    public void setShowPendingAdminsInstructions(boolean show) {
        showPendingAdminsInstructions = show;
    }

    /** Whether the page should tell that the session was recovered (set by a successful recovery). */
    public boolean shouldShowRecoverySnackbar() {
        return showRecoverySnackbar;
    }

    public void setShowRecoverySnackbar(boolean show) {
        showRecoverySnackbar = show;
    }

    /** Whether an interrupted session is being restored now. */
    public boolean isRestoringSession() {
        return inInterruptionWorkflow;
    }

    /**
     * While a med is documented: the side navigation is off until the page turns it back on. The
     * single-admin home calls this as it builds its options menu, so it is turned off only once:
     * turning it off refreshes the notification worker, which rebuilds the menu.
     */
    public void enterAdminNavigationMode() {
        if (sideNavigationEnabled) {
            setSideNavigationEnabled(false);
        }
    }

    /** The subtitle of patient pages: the patient's MRN-free summary (age and sex), or empty. */
    public String getPatientSubtitle() {
        Patient patient = getPatient();
        if (patient == null) {
            return "";
        }
        String age = patient.getAge();
        String sex = patient.getSex();
        StringBuilder sb = new StringBuilder();
        if (age != null && !age.isEmpty()) {
            sb.append(age);
        }
        if (sex != null && !sex.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(sex);
        }
        return sb.toString();
    }

    /** Redraws the patient header and menu after a session's change. */
    public void refreshPatientView(Object unused, RoverSessionType sessionType) {
        invalidateOptionsMenu();
    }
}
