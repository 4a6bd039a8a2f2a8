/*
 * Loads an order for editing from the server, then leads the user through the steps that must come
 * before the order composer: diagnosis association alerts, best practice advisories, saving
 * diagnoses from indications, and the patient-taking sig choice. onResume starts the load.
 * onOrderLoaded checks and stores the response, then routes to the diagnosis calculator, the
 * wizard or the alert screen, and onAlertsContinue hands off to the subclass's showOrderFlow. From
 * there continueOrderFlow runs BPAs, then saveDxIfNeeded, then continueToSigSelection and finally
 * showOrderComposer, and each step throws if an earlier step is unfinished. Completion flags, the
 * loaded response, the BPA blob key and the composer's saved state live in fields and are written
 * to the instance state bundle, so the flow can resume after recreation.
 */
package com.brivitra.clinical.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.bpa.services.BestPracticeAdvisoryModel;
import com.brivitra.clinical.bpa.services.GetBPAs$Response;
import com.brivitra.clinical.orders.alert.BPAActivity;
import com.brivitra.clinical.orders.command.FileDx;
import com.brivitra.clinical.orders.command.LoadOrderEdit;
import com.brivitra.clinical.orders.command.SaveDxFromIndications;
import com.brivitra.clinical.orders.composer.ComposerActionListener;
import com.brivitra.clinical.orders.composer.OrderComposerFragment;
import com.brivitra.clinical.orders.dxassoc.DxAlertFragment;
import com.brivitra.clinical.orders.dxassoc.DxMultipleCalculatorActivity;
import com.brivitra.clinical.orders.dxwizard.DxWizardStepsFragment;
import com.brivitra.clinical.orders.model.DiagnosisAssociationInfo;
import com.brivitra.clinical.orders.model.IEditableOrderNodeItem;
import com.brivitra.clinical.orders.model.IEditableOrderSession;
import com.brivitra.clinical.orders.model.IndicationsDisplayItem;
import com.brivitra.clinical.orders.model.PatientReportedSigInformation;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.content.ContentStateHandler;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.solberen.reports.OrderingTypeReportIdentifier;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.orderentry.AssociationOrder;
import com.brivitra.model.orderentry.ErrorMessage;
import app.bpa.AlertGroupDataModel;
import app.bpa.AlertGroupFactory;
import app.bpa.BpaBlobStore;
import shared.clinical.dxwizard.DxRequirementFragment;
import shared.clinical.dxwizard.DxRequirementListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply the request tweaks, the loaded-state hook and the screens shown by
 * showOrderFlow and showReportedSigOrder, while this class owns the load and the gating steps. The
 * activity must implement PatientContext and the parent fragment must implement OrderHost.
 */
public abstract class OrderLoadFragment extends FragmentContainer implements ContentStateHandler, ComposerActionListener, PatientSigSelectionFragment.Callbacks, DxAlertFragment.AlertHost, DxRequirementListener {
    /**
     * The first three keys are creation arguments. FIXED_NODE_KEY is read both from the arguments
     * and from the saved state, and on recreation the saved value replaces the argument value.
     */
    private static final String PATIENT_ID_KEY = "PatientID";
    private static final String ENCOUNTER_DAT_KEY = "EncounterDAT";
    private static final String ORDER_SESSION_KEY = "OrderSession";
    private static final String FIXED_NODE_KEY = "FixedNode";
    private static final String LOAD_ORDER_EDIT_RESPONSE_KEY = "LoadOrderEditResponse";
    private static final String LOADING_ORDER_EDIT_KEY = "LoadingOrderEdit";
    private static final String ORDER_COMPOSE_FRAGMENT_SAVED_STATE = "OrderComposeFragmentSavedState";
    private static final String BPA_BLOB_KEY = "BPABlobKey";
    private static final String REORDER_DX_ALERTS_COMPLETE_KEY = "ReorderDxAlertsCompletedByUser";
    private static final String BPAS_COMPLETE_KEY = "BPAsCompletedByUser";
    private static final String PATIENT_REPORTED_SIG_SELECTION_KEY = "PatientReportedSigSelection";
    private static final String SAVE_DX_COMPLETE_KEY = "SaveDxFromIndicationsCompletedByUser";

    /**
     * Implemented by the parent fragment, which owns the editable order session. getNodeItem and
     * getOrderNodeItem read node items from it, and every failure path here asks it to reload the
     * node.
     */
    protected interface OrderHost extends OrderSessionCallbacks {
        boolean isBusy();
        IEditableOrderSession getOrderSession();
        boolean hasPendingChanges();
        void reloadOrderNode(String orderSession, String newNode, boolean show);
        void saveComposerDraft(String sessionId, String draftInfo);
    }

    /**
     * None means no choice has been made yet. applyOrderEditResponse changes None to AsPrescribed
     * when the response has no patient-reported sig information, so continueToSigSelection goes
     * straight to the composer in that case.
     */
    public enum PatientSigSelection {
        None, AsPrescribed, AsReported
    }

    //#region member vars
    private String patientId;
    private String encounterDat;
    private String orderSession;
    /**
     * Fixed by the FIXED_NODE_KEY argument, or else set once from the first load response.
     * applyOrderEditResponse throws if a later response names a different node.
     */
    private String orderNode;
    /**
     * Null until onOrderLoaded applies a successful response. Many getters below use it without a
     * null check, so they may only be called after a load.
     */
    private LoadOrderEdit.Response loadResponse;
    /**
     * True while a load command is in flight, so onResume does not start a second one.
     */
    private boolean loadingOrderEdit;
    /**
     * Filled by removeComposer and passed to a newly created composer in showOrderComposer, so
     * edits survive taking the composer down and putting it back.
     */
    private Fragment.SavedState composeSavedState;
    /**
     * Key of the BPAs placed in the blob cache for the BPA activity. It is removed from the cache
     * and cleared when that activity returns.
     */
    private String bpaBlobKey;
    private PatientSigSelection sigSelection;
    /**
     * These flags record finished steps. They make areBpasSatisfied and areDxFromIndicationsSaved
     * pass, and reorderDxAlertsDone decides where onRequirementResult resumes.
     */
    private boolean reorderDxAlertsDone;
    private boolean bpasDone;
    private boolean saveDxDone;
    /**
     * Set by the BPA activity result and consumed by the next onResume.
     */
    private boolean pendingSaveDx;
    private OrderHost host;
    //#endregion

    protected static Bundle createArguments(String patientId, String encounterDat, String orderSession) {
        // onCreate rejects null, empty or whitespace-only values for all three. A fixed node can
        // be added to the bundle under FIXED_NODE_KEY.
        Bundle args = new Bundle();
        args.putString(PATIENT_ID_KEY, patientId);
        args.putString(ENCOUNTER_DAT_KEY, encounterDat);
        args.putString(ORDER_SESSION_KEY, orderSession);
        return args;
    }

    //#region lifecycle methods
    @Override
    public int getContainerViewId() {
        return R.id.order_load_fragment_composer;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the parent fragment does not implement
        // OrderHost. When there is no parent fragment, host is null.
        host = (OrderHost) getParentFragment();

        // getPatient, getEncounter and getOriginalOpenPatientSource all look up PatientContext, so
        // a wrong activity is rejected here, at attach time.
        if (!(activity instanceof PatientContext)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement "
                + PatientContext.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            throw new IllegalStateException("Arguments to AbstractLoadHoseFragment must not be null");
        }

        patientId = getArguments().getString(PATIENT_ID_KEY);
        encounterDat = getArguments().getString(ENCOUNTER_DAT_KEY);
        orderSession = getArguments().getString(ORDER_SESSION_KEY);
        // A fixed node known in advance is adopted here, and applyOrderEditResponse then requires
        // the server to answer for that same node.
        if (getArguments().containsKey(FIXED_NODE_KEY)) {
            orderNode = getArguments().getString(FIXED_NODE_KEY);
        }

        // Values are trimmed before the empty check, so for example a patient ID of two spaces is
        // rejected just like an empty one.
        if (patientId == null || patientId.trim().isEmpty()) {
            throw new IllegalArgumentException("Patient ID cannot be undefined for " + getClass().getName());
        } else if (encounterDat == null || encounterDat.trim().isEmpty()) {
            throw new IllegalArgumentException("Encounter DAT cannot be undefined for " + getClass().getName());
        } else if (orderSession == null || orderSession.trim().isEmpty()) {
            throw new IllegalArgumentException("Order session cannot be undefined for " + getClass().getName());
        }

        // On a fresh start every step begins unfinished with no selection, and the return skips
        // the restore below. bpaBlobKey stays null.
        if (savedInstanceState == null) {
            loadResponse = null;
            loadingOrderEdit = false;
            composeSavedState = null;

            reorderDxAlertsDone = false;
            bpasDone = false;
            sigSelection = PatientSigSelection.None;
            saveDxDone = false;

            return;
        }

        // Restores exactly the keys written in onSaveInstanceState. Any key added there must also
        // be read here.
        orderNode = savedInstanceState.getString(FIXED_NODE_KEY);
        loadResponse = (LoadOrderEdit.Response) savedInstanceState.getSerializable(LOAD_ORDER_EDIT_RESPONSE_KEY);
        loadingOrderEdit = savedInstanceState.getBoolean(LOADING_ORDER_EDIT_KEY);
        composeSavedState = savedInstanceState.getParcelable(ORDER_COMPOSE_FRAGMENT_SAVED_STATE);

        reorderDxAlertsDone = savedInstanceState.getBoolean(REORDER_DX_ALERTS_COMPLETE_KEY);
        bpasDone = savedInstanceState.getBoolean(BPAS_COMPLETE_KEY);
        sigSelection = (PatientSigSelection) savedInstanceState.getSerializable(PATIENT_REPORTED_SIG_SELECTION_KEY);
        bpaBlobKey = savedInstanceState.getString(BPA_BLOB_KEY);
        saveDxDone = savedInstanceState.getBoolean(SAVE_DX_COMPLETE_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Loads only when nothing is in flight and no response is held, so coming back to a fully
        // loaded fragment does not fetch again.
        if (!loadingOrderEdit && loadResponse == null) {
            loadOrderEdit();
        }

        // Runs after the BPA activity result; the flag is cleared after the call, so the save step
        // runs at most once per result.
        if (pendingSaveDx) {
            saveDxIfNeeded();
            pendingSaveDx = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes every field that onCreate restores, under the same keys.
        outState.putString(FIXED_NODE_KEY, orderNode);
        outState.putSerializable(LOAD_ORDER_EDIT_RESPONSE_KEY, loadResponse);
        outState.putBoolean(LOADING_ORDER_EDIT_KEY, loadingOrderEdit);
        outState.putParcelable(ORDER_COMPOSE_FRAGMENT_SAVED_STATE, composeSavedState);
        outState.putBoolean(REORDER_DX_ALERTS_COMPLETE_KEY, reorderDxAlertsDone);
        outState.putBoolean(BPAS_COMPLETE_KEY, bpasDone);
        outState.putSerializable(PATIENT_REPORTED_SIG_SELECTION_KEY, sigSelection);
        outState.putString(BPA_BLOB_KEY, bpaBlobKey);
        outState.putBoolean(SAVE_DX_COMPLETE_KEY, saveDxDone);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // Refresh is only meant for the case where no response is held. With a response already
        // stored it throws instead of reloading.
        if (loadResponse != null) {
            throw new IllegalStateException("Unknown error");
        }

        // We didn't load the order session due to some issue, so try again.
        loadOrderEdit();
    }
    //#endregion

    //#region onActivityResult
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // 137 is the request code used by launchDxCalculator.
        if (requestCode == 137) {
            // Posted to the view's queue, so the continuation runs after onActivityResult has
            // returned.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // A result of -2 or RESULT_OK continues past the alert step. Any other result
                    // has the host reload the current node.
                    if (resultCode == -2 || resultCode == Activity.RESULT_OK) {
                        onAlertsContinue();
                    } else {
                        host.reloadOrderNode(orderSession, orderNode, true);
                    }
                }
            });

        } else if (requestCode == 6327) {
            BpaBlobStore.instance.removeBpas(getHaikuApplication().getSessionState(), bpaBlobKey);
            bpaBlobKey = null;
            bpasDone = true;

            // the remaining order steps run on the next resume
            pendingSaveDx = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    //#endregion

    //#region ContentStateHandler methods
    @Override public final boolean hasSelectedSig() { return sigSelection != PatientSigSelection.None; }
    /**
     * Called from the selection screen. It leads on to the
     * composer through showComposerAfterSig.
     */
    @Override public final void onTakingAsPrescribed() {
        sigSelection = PatientSigSelection.AsPrescribed;
        removeSigFragment();
        showComposerAfterSig();
    }

    /**
     * Reloads the order with the reported sig requested. loadOrderEdit needs orderNode to be set
     * by then, and applyOrderEditResponse accepts this second response because the node is no
     * longer empty.
     */
    @Override
    public void onTakingAsReported() {
        sigSelection = PatientSigSelection.AsReported;
        removeSigFragment();
        showReportedSigOrder();
        loadOrderEdit();
    }
    //#endregion

    //#region ComposerActionListener methods
    @Override
    public void showReorderPreviousReport() {
        // Uses the source order ID of the current node, read through getNodeItem, which also
        // checks that the session matches the host's session.
        OrderingTypeReportIdentifier args = new OrderingTypeReportIdentifier(getPatient().getID(),
            getNodeItem(orderSession, orderNode).getSourceOrderID(),
            getEpicSettings().getDepartment().getID(),
            "78506");

        pushFragment(OrderingTypeReportFragment.class,
            OrderingTypeReportFragment.createArguments(args, R.string.title_reorder_previous_order),
            OrderingTypeReportFragment.class.getName());
    }

    @Override
    public boolean hasPendingChanges() {
        return host.hasPendingChanges();
    }

    @Override
    public void onSaveComposer(String selectedInfo) {
        // The composer's state is stored before the host saves the draft, so showOrderComposer can
        // restore it later.
        removeComposer(true);
        host.saveComposerDraft(orderSession, selectedInfo);
    }

    @Override
    public void onSwitchNode(String newNode) {
        // Removed without animation because the host reloads the flow for the new node.
        removeComposer(false);
        host.reloadOrderNode(orderSession, newNode, true);
    }

    @Override
    public void showOrderDefinitionReport(String name) {
        // Unlike the reorder report, this looks the node up by name directly on the host session,
        // without the session-ID check, and it includes the encounter DAT.
        OrderingTypeReportIdentifier args = new OrderingTypeReportIdentifier(getPatient().getID(),
            encounterDat,
            host.getOrderSession().getNodeItem(name).getDefinitionID(),
            getEpicSettings().getDepartment().getID(),
            "78521");

        pushFragment(OrderingTypeReportFragment.class,
            OrderingTypeReportFragment.createArguments(args, R.string.title_order_definition_report),
            OrderingTypeReportFragment.class.getName());
    }

    @Override
    public IEditableOrderNodeItem getNodeItem(String orderSessionId, String orderNode) {
        IEditableOrderNodeItem nodeItem;

        // Only the session the host currently owns may be read. Any other ID throws rather than
        // returning a node from the wrong session.
        if (!host.getOrderSession().getSessionID().equals(orderSessionId)) {
            throw new IllegalArgumentException("Attempted invalid access of session " + orderSessionId);
        }

        nodeItem = host.getOrderSession().getNodeItem(orderNode);
        return nodeItem;
    }

    @Override
    public String getOriginalMedName() {
        // This base class never supplies an original medication name.
        return null;
    }

    @Override
    public String getOrderTitle() {
        return getNodeItem(getOrderSessionId(), getOrderNode()).getTitle();
    }

    @Override
    public boolean isBusy() {
        return host.isBusy();
    }
    //#endregion

    //#region OrderReviewListener methods
    @Override
    public String getReportedSigEntryDetails() {
        // The loaded response must carry patient-reported sig information, or this fails. The
        // format depends on which values are non-empty; for example, a user without a date uses
        // the user-only format, and if both are empty the result is an empty string.
        String enterDate = loadResponse.getPatientReportedSigInformation().getEntryDate();
        String enterUser = loadResponse.getPatientReportedSigInformation().getEnteringUser();

        if (!TextUtils.isEmpty(enterUser) && !TextUtils.isEmpty(enterDate)) {
            return getString(R.string.reported_sig_details_enter_user_and_date_format, enterUser, enterDate);

        } else if (!TextUtils.isEmpty(enterUser)) {
            return getString(R.string.reported_sig_details_enter_user_only_format, enterUser);

        } else if (!TextUtils.isEmpty(enterDate)) {
            return getString(R.string.reported_sig_details_enter_date_only_format, enterDate);
        }

        return "";
    }

    /**
     * This and the following getters read the reported sig information of the loaded response and
     * share the precondition of getReportedSigEntryDetails.
     */
    @Override
    public String getReportedSigInformant() {
        return loadResponse.getPatientReportedSigInformation().getInformant();
    }

    @Override
    public String getReasonForVariance() {
        return loadResponse.getPatientReportedSigInformation().getReasonForVariance();
    }

    @Override
    public PatientReportedSigInformation.SigInformation getReportedSigInformation() {
        return loadResponse.getPatientReportedSigInformation().getReportedInformation();
    }

    @Override
    public PatientReportedSigInformation.SigInformation getPrescribedSigInformation() {
        return loadResponse.getPatientReportedSigInformation().getPrescribedInformation();
    }
    //#endregion

    //#region protected/package methods
    protected abstract void showOrderFlow(LoadOrderEdit.Response response, PatientSigSelection selectedOption);
    protected abstract void onOrderLoadedState(LoadOrderEdit.Response res);
    protected abstract void configureLoadRequest(LoadOrderEdit.Request request);
    /**
     * Called from onTakingAsReported before the reload starts.
     */
    protected abstract void showReportedSigOrder();

    protected boolean areBpasSatisfied() {
        // True when the model has no BPAs or the BPA activity has returned. For example, a
        // response with two BPAs stays unsatisfied until the 6327 result sets bpasDone.
        return !getBpaModel().getHasBPAs() || bpasDone;
    }

    protected boolean areDxFromIndicationsSaved() {
        // No indications, or indications without linked diagnoses, need no save, so those count as
        // done without a server call.
        IndicationsDisplayItem indicationsDisplayItem = loadResponse.getIndications();
        return indicationsDisplayItem == null
            || !indicationsDisplayItem.getHasLinkedDiagnoses()
            || saveDxDone;
    }

    /**
     * Requires BPAs to be done. With no choice yet it shows the selection screen; otherwise it
     * removes the selection screen and continues to the composer, keeping the earlier
     * choice.
     */
    protected void continueToSigSelection() {
        if (!areBpasSatisfied()) {
            throw new IllegalStateException("BPAs must be finished before patient taking differently sig selection");
        }

        if (sigSelection == PatientSigSelection.None) {
            showSigSelection();
        } else {
            removeSigFragment();
            showComposerAfterSig();
        }
    }

    /**
     * The checks run in the flow's order: loaded, then BPAs, then the diagnosis save.
     * Already-saved diagnoses skip straight to sig selection; otherwise the server save runs, and
     * its response continues the flow.
     */
    protected void saveDxIfNeeded() {
        if (loadResponse == null) {
            throw new IllegalStateException("Order must be loaded to save diagnoses from indications");
        } else if (!areBpasSatisfied()) {
            throw new IllegalStateException("BPAs must be finished before saving diagnoses from indications");
        } else if (areDxFromIndicationsSaved()) {
            continueToSigSelection();
            return;
        }

        saveDxFromIndications();
    }

    protected final BestPracticeAdvisoryModel getBpaModel() {
        // Prefers the model inside the BPA info. Without one it builds a model from the response's
        // alerts, so it needs a loaded response.
        GetBPAs$Response bpaResponse = loadResponse.getBPAInfo();
        if (bpaResponse != null && bpaResponse.getBPAModel() != null) {
            return bpaResponse.getBPAModel();
        }

        return new BestPracticeAdvisoryModel(loadResponse.getAlerts());
    }

    protected boolean hasComposeSavedState() {
        return composeSavedState != null;
    }

    protected void showComposerAfterSig() {
        showOrderComposer();
    }

    /**
     * These three accessors look up PatientContext through the service locator, relying on the
     * check in onAttach.
     */
    protected final Encounter getEncounter() {
        return ActivityServiceLocator.findHost(this, PatientContext.class, false).getEncounter();
    }

    protected final OpenPatientSource getOriginalOpenPatientSource() {
        return ActivityServiceLocator.findHost(this, PatientContext.class, false).getOriginalOpenPatientSource();
    }

    protected final Patient getPatient() {
        return ActivityServiceLocator.findHost(this, PatientContext.class, false).getPatient();
    }

    protected final String getOrderNode() {
        return orderNode;
    }

    protected IEditableOrderNodeItem getOrderNodeItem() {
        if (orderNode == null) {
            // the session has not been loaded, so there is nothing to return
            return null;
        }

        return host.getOrderSession().getNodeItem(orderNode);
    }

    protected final String getOrderSessionId() {
        return orderSession;
    }

    protected final String getEncounterDAT() {
        return encounterDat;
    }
    //#endregion

    //#region private methods
    private void loadOrderEdit() {
        // The progress bar stays up until a later showContent or error display.
        showProgressBar();

        LoadOrderEdit.Request request = new LoadOrderEdit.Request();
        request.setPatientID(patientId);
        request.setOrderSession(orderSession);
        request.setPatientContact("");
        // The reported-sig flag follows the current choice, so only the reload started by
        // onTakingAsReported asks for it.
        request.setUsePatientReportedSig(sigSelection == PatientSigSelection.AsReported);

        String node = getOrderNode();
        // A reported-sig load must target the node from the earlier load, so an empty node is
        // rejected before anything is sent.
        if (sigSelection == PatientSigSelection.AsReported && TextUtils.isEmpty(node)) {
            throw new IllegalStateException("Cannot load patient taking order without an order node");
        }

        // With no node, an empty string is sent and the server's response picks the node, which
        // applyOrderEditResponse then adopts.
        request.setNode(!TextUtils.isEmpty(node) ? node : "");
        configureLoadRequest(request);
        if (request.getUsePatientReportedSig() && request.getAlternativeLoggingInfo() != null) {
            throw new IllegalStateException("Cannot send alternative logging info if using patient reported sig.");
        }

        // Connection errors are suppressed here and handled in onOrderLoaded through showError.
        Command<LoadOrderEdit.Request, LoadOrderEdit.Response> command = new Command<LoadOrderEdit.Request, LoadOrderEdit.Response>(getEpicConnection(), "Epic.Mobile.OrderEntry.LoadOrderEdit", request, LoadOrderEdit.Response.class);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        command.beginExecuteWithEvents(this);
        // Set only after the command has begun, and cleared first thing in onOrderLoaded.
        loadingOrderEdit = true;
    }

    /**
     * Carries the same service name as the command built in loadOrderEdit and receives the
     * finished command.
     */
    @ServiceName(name = "Epic.Mobile.OrderEntry.LoadOrderEdit")
    public final void onOrderLoaded(Command<LoadOrderEdit.Request, LoadOrderEdit.Response> command) {
        // Cleared before any early return, so a failed load can be retried by onResume or
        // onRefresh.
        loadingOrderEdit = false;

        if (command.getError() != null) {
            showError(command.getError());
            return;
        }

        // Check for existing pending orders
        if (command.getResponse().getOtherPending()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_defect_92060_other_pending_error), Toast.LENGTH_LONG).show();
            host.reloadOrderNode(orderSession, orderNode, true);
            return;
        }

        // Check for potential errors
        if (command.getResponse().getFatalError() != null && !command.getResponse().getFatalError().trim().isEmpty()) {
            Toast.makeText(getActivity(), command.getResponse().getFatalError(), Toast.LENGTH_LONG).show();
            host.reloadOrderNode(orderSession, orderNode, true);
            return;
        }

        // Orders can be loaded without an error, with no order session ID
        if (command.getResponse().getOrderSession() == null || command.getResponse().getOrderSession().trim().isEmpty()) {
            Toast.makeText(getActivity(), R.string.error_unknown, Toast.LENGTH_LONG).show();
            host.reloadOrderNode(orderSession, orderNode, true);
            return;
        }

        // Stores the response and may fix orderNode. It throws on a session or node mismatch.
        applyOrderEditResponse(command.getResponse());

        DiagnosisAssociationInfo association = loadResponse.getAddedDiagnosisAssociationInfo();
        // Without added diagnosis association data there is nothing to confirm, so the flow skips
        // the alert step.
        if (association == null || association.getEncounterDiagnoses() == null) {
            onAlertsContinue();
            return;
        }

        // The calculator result comes back through onActivityResult under request code 137.
        if (association.needsDiagnosisCalculator()) {
            String defaultSelectedDxName = loadResponse.getDAWDisplayItem().getDAW()
                ? loadResponse.getDAWToggleOnName() : loadResponse.getDAWToggleOffName();
            Set<String> hashes = Collections.emptySet();
            new AssociationOrder(orderNode, defaultSelectedDxName,
                hashes, 0);
            launchDxCalculator();
        } else {
            // With the wizard retry capability, a file-dx response starts the wizard; its end
            // comes back through onRequirementResult while reorderDxAlertsDone is still false.
            if (getEpicSettings().hasCapability(HaikuCapability.DX_WIZARD_RETRY_FAILED_STEP)) {
                FileDx.Response fileInfo = command.getResponse().getDxFileInfo();
                if (fileInfo != null) {
                    DxWizardStepsFragment.start(this, getPatient(), getEncounter(),
                        getOriginalOpenPatientSource(), fileInfo, orderSession);
                } else {
                    onAlertsContinue();
                }
            } else {
                // Otherwise the alert fragment is shown only when diagnoses were added; its answer
                // arrives through onAlertsContinue or onAlertsQuit.
                String[] encounterDiagnosisIdsArray = association.getAddedEncounterDiagnosisIDs();
                if (encounterDiagnosisIdsArray.length > 0) {
                    showDxAssociation(loadResponse.getOrderSession(), encounterDiagnosisIdsArray);
                } else {
                    onAlertsContinue();
                }
            }
        }
    }

    /**
     * The nested checks accept a response only if no response is stored yet or the node is already
     * set, only for this fragment's session, and only for the adopted node. For example, a first
     * response for node N1 sets orderNode to N1, and a later response for N2 throws.
     */
    private void applyOrderEditResponse(LoadOrderEdit.Response re) {
        if (!TextUtils.isEmpty(orderNode) || loadResponse == null) {
            if (re.getOrderSession() != null) {
                if (re.getOrderSession().equals(orderSession)) {

                    if (orderNode == null || re.getNode().equals(orderNode)) {
                        if (orderNode == null) {
                            orderNode = re.getNode();
                        }

                        loadResponse = re;
                        // Defaults are applied only before the user has chosen, so the reload
                        // after choosing the reported sig leaves its information untouched.
                        if (sigSelection == PatientSigSelection.None) {
                            if (loadResponse.getPatientReportedSigInformation() == null) {
                                sigSelection = PatientSigSelection.AsPrescribed;
                            } else if (!getEpicSettings().hasCapability(HaikuCapability.REPORTED_SIG_UPDATE)) {
                                // without the reported sig update capability, fill the prescribed sig from the patient instructions
                                String harpSig = loadResponse.getPatientInstructions();
                                if (loadResponse.getSuppressSig() && !TextUtils.isEmpty(harpSig)) {
                                    loadResponse.getPatientReportedSigInformation().getPrescribedInformation().setCanUseDefaults(true);
                                    loadResponse.getPatientReportedSigInformation().getPrescribedInformation().setFreeTextSig(harpSig);
                                }

                                String currentSig = loadResponse.getPatientInstructions();
                                loadResponse.getPatientReportedSigInformation().getPrescribedInformation().setInstructions(currentSig);
                            }
                        }

                        // Called after the response and any defaults are stored, so the subclass
                        // sees the final state.
                        onOrderLoadedState(loadResponse);

                    } else {
                        throw new IllegalStateException(getClass().getName() + " can only set order node once: conflicting order nodes " + orderNode + " (local) and " + re.getNode() + " (server)");
                    }
                } else {
                    throw new IllegalArgumentException("Must use server response for session " + orderSession);
                }

            } else {
                throw new IllegalArgumentException("Order session for " + LoadOrderEdit.Response.class.getName() + " cannot be null");
            }

        } else {
            throw new IllegalStateException("LoadOrderEdit.Response cannot be set twice in load host for non-fixed node");
        }
    }

    /**
     * Launches the BPA activity. Throws if the BPAs are already satisfied.
     */
    private void launchBpaActivity() {
        if (areBpasSatisfied()) {
            throw new IllegalStateException("Cannot show BPA fragment if BPAs are already satisfied");
        }

        AlertGroupDataModel alertGroup = AlertGroupFactory.instance.fromModel(getBpaModel(), getPatient().getID(),
            getEncounter().getDAT(), "", getHaikuApplication());
        // The key is kept so the 6327 result can remove these BPAs from the blob cache.
        bpaBlobKey = alertGroup.getBlobKey();
        Intent intent = BPAActivity.createBpaIntent(getContext(),
            getPatient(), getEncounter(), getOriginalOpenPatientSource(), alertGroup,
            getOrderSessionId());
        startActivityForResult(intent, 6327);
    }

    private void saveDxFromIndications() {
        String infoNode = getOrderNode();
        // orderNode is set by the earlier load, so an empty value here means the flow was entered
        // out of order.
        if (TextUtils.isEmpty(infoNode)) {
            throw new IllegalStateException("Cannot save dx from indications without an order node");
        }

        showProgressBar();

        SaveDxFromIndications.Request request = new SaveDxFromIndications.Request();
        request.setOrderSession(orderSession);
        request.setInfoNode(infoNode);

        Command<SaveDxFromIndications.Request, SaveDxFromIndications.Response> command = new Command<>(getEpicConnection(), "Epic.Mobile.OrderEntry.SaveDxFromIndications", request, SaveDxFromIndications.Response.class);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        // The callback receives this fragment as caller and hands the response on to
        // handleSaveDxResponse; command errors go to showError instead.
        command.beginExecute(this, new ServiceCallback<SaveDxFromIndications.Request, SaveDxFromIndications.Response, OrderLoadFragment>() {
            @Override
            public void didFinish(OrderLoadFragment caller, Command<SaveDxFromIndications.Request, SaveDxFromIndications.Response> command) {
                if (command.getError() != null) {
                    showError(command.getError());
                    return;
                }

                caller.handleSaveDxResponse(command.getResponse());
            }
        });
    }

    private void handleSaveDxResponse(SaveDxFromIndications.Response response) {
        // Messages are sorted from high to low severity and only the first is shown. For example,
        // a warning and an error yield the error's text.
        if (response.getErrorMessages() != null && response.getErrorMessages().length > 0) {
            List<ErrorMessage> errorMessages = new ArrayList<>(Arrays.asList(response.getErrorMessages()));
            Collections.sort(errorMessages, ErrorMessage.SeverityComparator.HIGH_TO_LOW_SEVERITY_COMPARATOR);

            String errorMessage = errorMessages.get(0).getText();
            // The file-dx response travels in the dialog's arguments, so the dialog's button can
            // carry on with it after recreation.
            SaveDxAlertDialog alertDialog = new SaveDxAlertDialog();
            alertDialog.setArguments(SaveDxAlertDialog.createArgs(getString(R.string.error_title),
                errorMessage, response.getFileDxResponse()));
            alertDialog.show(getChildFragmentManager(), SaveDxAlertDialog.class.getName());

        } else {
            continueAfterFileDx(response.getFileDxResponse());
        }
    }

    private void continueAfterFileDx(FileDx.Response fileDxResponse) {
        // A file-dx response whose current step is not Completed starts the wizard. A null
        // response or a completed step finishes the save and moves on to sig selection.
        if (fileDxResponse != null && !DxRequirementFragment.Step.Completed.getValue().equals(fileDxResponse.getCurrentStep())) {
            // the Dx wizard fragment works through the remaining steps
            DxWizardStepsFragment.start(this, getPatient(), getEncounter(),
                getOriginalOpenPatientSource(), fileDxResponse, orderSession);

        } else {
            // Set before continuing, so areDxFromIndicationsSaved passes in any later
            // saveDxIfNeeded call.
            saveDxDone = true;
            continueToSigSelection();
        }
    }

    /**
     * This dialog prompts user to try again
     */
    public static class SaveDxAlertDialog extends AlertDialogFragment {
        public static Bundle createArgs(String title, String body, FileDx.Response fileDxResponse) {
            Bundle args = AlertDialogFragment.createArguments(title, body);
            args.putSerializable("FileDxResponse", fileDxResponse);
            return args;
        }

        @Override
        protected void configureBuilder(AlertDialog.Builder alertBuilder) {
            final OrderLoadFragment host = ActivityServiceLocator.findParentHost(this, OrderLoadFragment.class);
            alertBuilder.setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The button's handler passes the stored file-dx response to
                    // continueAfterFileDx; it does not send the save command again.
                    if (getArguments() == null) {
                        throw new IllegalStateException("SaveDxFromIndicationsAlertDialog arguments must not be null");
                    }
                    FileDx.Response fileDxResponse = (FileDx.Response) getArguments().getSerializable("FileDxResponse");
                    host.continueAfterFileDx(fileDxResponse);
                }
            });
        }
    }

    /**
     * The alert fragment answers through the AlertHost methods onAlertsContinue and onAlertsQuit
     * below.
     */
    protected void showDxAssociation(String orderSession, String[] encounterDiagnosisIds) {
        showFragment(DxAlertFragment.class, DxAlertFragment.buildArguments(orderSession, encounterDiagnosisIds));
    }

    /**
     * Uses request code 137, which onActivityResult handles.
     */
    protected void launchDxCalculator() {
        startActivityForResult(DxMultipleCalculatorActivity.createIntent(getActivity(),
            getPatient(), getEncounter(), getOriginalOpenPatientSource(),
            loadResponse.getOrderSession(), loadResponse.getAddedDiagnosisAssociationInfo()),
            137);
    }

    /**
     * Has the same preconditions as the rest of the sig step. Its fragment answers through
     * onTakingAsPrescribed or onTakingAsReported.
     */
    public void showSigSelection() {
        if (loadResponse == null) {
            throw new IllegalStateException("Order must be loaded to show patient taking selection fragment");

        } else if (!areBpasSatisfied()) {
            throw new IllegalStateException("BPAs must be finished before patient taking differently sig selection");
        }

        addFragment(PatientSigSelectionFragment.class, null,
            PatientSigSelectionFragment.class.getName(), true);
    }

    /**
     * Both sig choices call this. The null check covers choices made without the selection screen,
     * such as continueToSigSelection calling it directly.
     */
    private void removeSigFragment() {
        Fragment sigFragment = getChildFragmentManager().findFragmentByTag(PatientSigSelectionFragment.class.getName());
        if (sigFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(sigFragment);
            transaction.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void showError(CommandError error) {
        // Both the load and the diagnosis save report command errors with the load-failed title.
        showError(getString(R.string.error_load_order_failed), error);
    }

    /**
     * Entry point for the steps after the alert step: unfinished BPAs launch the BPA activity,
     * whose result resumes the flow on the next onResume; otherwise the diagnosis save step runs
     * now.
     */
    protected void continueOrderFlow() {
        if (!areBpasSatisfied()) {
            launchBpaActivity();
        } else {
            saveDxIfNeeded();
        }
    }

    @Override
    public void onAlertsContinue() {
        reorderDxAlertsDone = true;
        showOrderFlow(loadResponse, sigSelection);
    }

    @Override
    public void onAlertsQuit() {
        host.reloadOrderNode(orderSession, orderNode, true);
    }

    @Override
    public void onRequirementResult(DxRequirementFragment requirement, boolean canceled) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(requirement);
        transaction.commit();

        if (!reorderDxAlertsDone) {
            onAlertsContinue();
            return;
        }

        saveDxDone = true;
        continueToSigSelection();
    }

    /**
     * This is the last gate: BPAs must be done and a sig choice made.
     */
    protected void showOrderComposer() {
        if (!areBpasSatisfied()) {
            throw new IllegalStateException("Cannot show order composer before BPAs have been satisfied");
        } else if (sigSelection == PatientSigSelection.None) {
            throw new IllegalStateException("Cannot show order composer before confirming patient reported sig status");
        }

        // An existing composer found under the composer tag skips creation, and the method returns
        // before showContent.
        OrderComposerFragment composer = getOrderComposer();
        if (composer != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(composer);
            transaction.commit();
            return;
        }

        // The composer is built from the stored response's session and node, not from the fields
        // of this fragment.
        Bundle composerArguments = OrderComposerFragment.createArguments(loadResponse.getOrderSession(), loadResponse.getNode(), loadResponse);
        Fragment fragment = ActivityServiceLocator.instantiateFragment(getActivity(), OrderComposerFragment.class.getName(), composerArguments);
        // Restores state stored by removeComposer, so a composer taken down for a draft save
        // reopens with its edits.
        if (composeSavedState != null) {
            fragment.setInitialSavedState(composeSavedState);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The tag "OrderComposer" must match the lookups in getOrderComposer and removeComposer.
        transaction.replace(R.id.order_load_fragment_composer, fragment, "OrderComposer");
        transaction.commit();

        showContent();
    }

    protected OrderComposerFragment getOrderComposer() {
        Fragment composerFragment = getChildFragmentManager().findFragmentByTag("OrderComposer");
        // The instanceof check also covers a missing fragment, returning null.
        if (composerFragment instanceof OrderComposerFragment) {
            return (OrderComposerFragment) composerFragment;
        }

        return null;
    }

    protected void removeComposer(boolean animate) {
        Fragment composerFragment = getChildFragmentManager().findFragmentByTag("OrderComposer");
        if (composerFragment != null) {
            // The stored value is the one showOrderComposer later applies to a new composer and
            // the one onSaveInstanceState persists.
            composeSavedState = getChildFragmentManager().saveFragmentInstanceState(composerFragment);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Only the draft save animates the removal; switching nodes removes it at once.
            if (animate) {
                transaction.setCustomAnimations(android.R.anim.fade_out, android.R.anim.fade_out);
            }
            transaction.remove(composerFragment);

            transaction.commit();
        }
    }
    //#endregion
}
