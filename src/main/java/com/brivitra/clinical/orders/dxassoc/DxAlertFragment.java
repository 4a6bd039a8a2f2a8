/*
 * Runs two alert steps for a set of diagnoses in a fixed order: BPAs first, then interactions,
 * each shown in its own activity when the server returns any. onResume starts the BPA step when no
 * step has been recorded yet. The BPA response either moves straight on to interactions or opens
 * the BPA screen, and returning from that screen sets a flag that the next onResume turns into the
 * interactions load. The interactions response either continues at once or opens the interactions
 * screen, whose result is kept in flags and passed to the AlertHost on the next resume. alertStep
 * and bpaBlobKey survive recreation; the pending flags do not.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.bpa.services.BestPracticeAdvisoryModel;
import com.brivitra.clinical.bpa.services.BpaUsage;
import com.brivitra.clinical.orders.alert.BPAActivity;
import com.brivitra.clinical.orders.command.GetBPAs;
import com.brivitra.clinical.orders.command.GetInteractions;
import com.brivitra.clinical.orders.signing.InteractionResolution;
import com.brivitra.clinical.orders.signing.InteractionsActivity;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import app.bpa.AlertGroupDataModel;
import app.bpa.AlertGroupFactory;
import app.bpa.BpaBlobStore;

import java.lang.ref.WeakReference;

/**
 * Step in Dx Association where BPAs and interactions for the entered diagnoses are displayed.
 */
public class DxAlertFragment extends FragmentContainer {

    /**
     * Each request code sends onActivityResult down its own branch.
     */
    private static final int BPA_REQUEST_CODE = 6327;

    private static final int INTERACTIONS_REQUEST_CODE = 4919;

    private static final String BPA_BLOB_KEY_STATE = "BPABlobKey";

    private static final String STATE_ALERT_STEP = "DxAlertStep";

    private static final String ARG_DIAGNOSIS_IDS = "DiagnosisIDs";

    private static final String ARG_DX_ORDER_SESSION = "DxOrderSession";

    private String[] diagnosisIds;

    private String dxOrderSession;

    /**
     * Null means no step has started; onRefresh repeats whichever step is set.
     */
    private AlertStep alertStep;

    /**
     * Set when the BPA screen returns and used up by onResume, so the interactions load starts
     * only once the fragment is resumed.
     */
    private boolean needsInteractions;

    /**
     * The interactions were accepted or cancelled. Checked in {@link #onResume()}.
     */
    private boolean alertsAccepted;

    /**
     * The interactions were quit. Checked in {@link #onResume()}.
     */
    private boolean alertsQuit;

    /**
     * The key of the stored BPA data, removed once the BPA has been viewed.
     */
    private String bpaBlobKey;

    /**
     * A {@link Handler} for executing code on the UI thread.
     */
    @Deprecated
    private final Handler handler = new Handler();

    //region Bundle Construction

    public static Bundle buildArguments(String dxOrderSession, String[] diagnosisIds) {
        // Diagnosis ids and the order session are passed as-is to both requests.
        Bundle args = new Bundle();
        args.putString(ARG_DX_ORDER_SESSION, dxOrderSession);
        args.putStringArray(ARG_DIAGNOSIS_IDS, diagnosisIds);
        return args;
    }
    //endregion Bundle Construction

    /**
     * Loads BPAs from the service
     */
    private void loadBpas() {
        // The step is recorded before the request so a refresh after a failure repeats this step.
        alertStep = AlertStep.BPAs;

        showProgressBar();
        GetBPAs.Request request = new GetBPAs.Request(dxOrderSession, BpaUsage.EnterDx, diagnosisIds);
        // The response is delivered to the method marked with the same service name.
        startCommand("Epic.Mobile.OrderEntry.GetBPAs", request, GetBPAs.Response.class, false);
    }

    /**
     * Loads interactions from the service
     */
    private void loadInteractions() {
        // Marks the interactions step so onRefresh reloads interactions instead of BPAs.
        alertStep = AlertStep.Interactions;

        showProgressBar();
        GetInteractions.Request request = new GetInteractions.Request();
        request.setOrderSession(dxOrderSession);
        request.setDiagnosisIDs(diagnosisIds);
        request.setDisplayAssociatedOrdersOnBottom(true);
        startCommand("Epic.Mobile.OrderEntry.GetSignInteractions", request, GetInteractions.Response.class, false);
    }

    /**
     * Posting defers the host call to a later turn of the handler's looper; the runnable holds the
     * fragment only weakly.
     */
    @Deprecated
    private void notifyAlertsQuit() {
        // don't just call, in case the fragment is not associated to an activity
        handler.post(new ParentNotifier(this, true));
    }

    @Deprecated
    private void notifyAlertsContinue() {
        // don't just call, in case the fragment is not associated to an activity
        handler.post(new ParentNotifier(this, false));
    }

    /**
     * The blob key is kept so the stored BPA data can be removed when the BPA screen returns.
     */
    private void showBpa(BestPracticeAdvisoryModel bpa) {
        AlertGroupDataModel groupDataModel = AlertGroupFactory.instance.fromModel(
                bpa,
                getPatient().getID(),
                getEncounter().getDAT(),
                "",
                getHaikuApplication());

        bpaBlobKey = groupDataModel.getBlobKey();

        startActivityForResult(BPAActivity.createBpaIntent(
                getContext(),
                getPatient(),
                getEncounter(),
                getOriginalOpenPatientSource(),
                groupDataModel,
                dxOrderSession
        ), BPA_REQUEST_CODE);
    }

    private Encounter getEncounter() {
        return ActivityServiceLocator.getService(this, PatientContext.class, false).getEncounter();
    }

    private OpenPatientSource getOriginalOpenPatientSource() {
        return ActivityServiceLocator.getService(this, PatientContext.class, false).getOriginalOpenPatientSource();
    }

    private Patient getPatient() {
        return ActivityServiceLocator.getService(this, PatientContext.class, false).getPatient();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the BPA screen, including cancel, removes the stored BPA data and queues
        // the interactions step for onResume.
        if (requestCode == BPA_REQUEST_CODE) {
            BpaBlobStore store = BpaBlobStore.instance;
            store.removeBpas(getHaikuApplication().getSessionState(), bpaBlobKey);
            bpaBlobKey = null;
            needsInteractions = true;
        }

        if (requestCode == INTERACTIONS_REQUEST_CODE) {
            // determine the result type
            InteractionResolution resolution =
                    (InteractionResolution) data.getSerializableExtra("result_key_resolution");

            // AcceptAlerts and CancelAlerts both end in continue and QuitAlerts ends in quit; any
            // other value changes nothing.
            switch (resolution) {

                case AcceptAlerts:
                case CancelAlerts:
                    alertsAccepted = true;
                    break;

                case QuitAlerts:
                    alertsQuit = true;
                    break;

                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // we validate the parent here because we want to check that we have the correct parent as early as possible
        // and we need to reference it later
        if (!(getParentFragment() instanceof DxAlertFragment.AlertHost))
            throw new IllegalStateException(getParentFragment().getClass().getSimpleName() + " must implement " + AlertHost.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null)
            throw new IllegalStateException("Arguments to " + getClass().getName() + " must not be null");
        // Read on every create, whether or not there is saved state.
        diagnosisIds = getArguments().getStringArray(ARG_DIAGNOSIS_IDS);
        dxOrderSession = getArguments().getString(ARG_DX_ORDER_SESSION);

        // Only the step and blob key are restored; a result flag set but not yet delivered is lost
        // on recreation.
        if (savedInstanceState != null) {
            alertStep = (AlertStep) savedInstanceState.getSerializable(STATE_ALERT_STEP);
            bpaBlobKey = savedInstanceState.getString(BPA_BLOB_KEY_STATE);
        }
    }

    @Override
    protected void onRefresh() {
        // reload the current step
        if (alertStep == AlertStep.BPAs)
            loadBpas();
        else if (alertStep == AlertStep.Interactions)
            loadInteractions();
    }

    @Override
    public void onResume() {
        super.onResume();

        // set to BPA and trigger load if we don't have a step
        if (alertStep == null)
            loadBpas();

        // These checks run after the first BPA load, so a returned result is delivered at most
        // once per resume, and each flag is cleared once it has been used.
        if (needsInteractions) {
            loadInteractions();
            needsInteractions = false;
        }
        if (alertsAccepted) {
            notifyAlertsContinue();
            alertsAccepted = false;
        }
        if (alertsQuit) {
            notifyAlertsQuit();
            alertsQuit = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(STATE_ALERT_STEP, alertStep);
        outState.putString(BPA_BLOB_KEY_STATE, bpaBlobKey);
    }

    @ServiceName(name = "Epic.Mobile.OrderEntry.GetBPAs")
    public void processGetBPAsResponse(Command<GetBPAs.Request, GetBPAs.Response> command) {
        // On error the step stays BPAs, so a refresh repeats the request.
        if (command.getError() != null) {
            showError(command.getError());
            return;
        }

        showContent();
        final GetBPAs.Response response = command.getResponse();
        BestPracticeAdvisoryModel bpa = response.getBPAModel();

        // move to next step since there are no advisories
        if (!bpa.getHasBPAs()) {
            // No advisories means the BPA screen is skipped and interactions load at once.
            loadInteractions();
        } else {
            showBpa(bpa);
        }
    }

    @ServiceName(name = "Epic.Mobile.OrderEntry.GetSignInteractions")
    public void processGetInteractionsResponse(Command<GetInteractions.Request, GetInteractions.Response> command) {
        // On error the step stays Interactions, so a refresh repeats the interactions request.
        if (command.getError() != null) {
            showError(command.getError());
            return;
        }

        // With no interactions the host is told to continue directly, not through a posted
        // ParentNotifier.
        showContent();
        final GetInteractions.Response response = command.getResponse();

        // If we have no interactions
        if (!InteractionsActivity.hasInteractions(response))
            // Tell listener to advance to next step
            ActivityServiceLocator.getService(this, AlertHost.class, false).onAlertsContinue();
        else {
            startActivityForResult(InteractionsActivity.createIntent(
                    getActivity(),
                    dxOrderSession,
                    response,
                    getPatient(),
                    getEncounter(),
                    getOriginalOpenPatientSource(),
                    true), INTERACTIONS_REQUEST_CODE);
        }
    }

    /**
     * Indicates something of interest as happened, and the parent should handle it.
     */
    public interface AlertHost {
        /**
         * Advances to the next step.
         */
        void onAlertsContinue();

        /**
         * Signals that the user quit the alerts.
         */
        void onAlertsQuit();
    }

    /**
     * A runnable that notifies the {@link AlertHost}
     */
    private class ParentNotifier implements Runnable {

        /**
         * A weak reference, so a posted notifier does not keep a destroyed fragment alive; if the
         * fragment has been collected, no host is notified.
         */
        private final WeakReference<Fragment> fragmentRef;

        private final boolean continueFlag;

        ParentNotifier(Fragment fragment, boolean quitFlag) {
            this.fragmentRef = new WeakReference<>(fragment);
            // true means quit: notifyAlertsQuit passes true and notifyAlertsContinue passes false.
            this.continueFlag = quitFlag;
        }

        @Override
        public void run() {
            Fragment ctx = fragmentRef.get();
            if (ctx == null)
                return;

            // The host is looked up when the runnable runs, not when it was posted.
            AlertHost executionHost = ActivityServiceLocator.getService(ctx, AlertHost.class, false);
            if (continueFlag)
                executionHost.onAlertsQuit();
            else
                executionHost.onAlertsContinue();
        }
    }

    /**
     * The step refers to the 2 commands that can be dispatched.
     */
    private enum AlertStep {
        /**
         * Declared in the order the steps run; BPAs always come first.
         */
        BPAs,

        Interactions
    }
}
