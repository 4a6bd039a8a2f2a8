/*
 * Drives the diagnosis association screen. It loads the encounter's diagnoses and orders from the
 * server, or from a response passed in the arguments, and keeps them in a DxAssociationInfo cache
 * that subclasses display and edit through the abstract hooks. loadState moves from NotLoaded to
 * Loading to Loaded to Saving, and loading, saving and the add-permission check throw when called
 * in the wrong state. onCreate reads and validates the arguments, onResume starts a load whenever
 * nothing is loaded, and applyLoadResponse validates the response and builds the cache. Saving
 * hands the cache to a wizard child fragment, whose completion either reloads after an error or
 * sends the order session to the host through DxAssociationCallbacks.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.command.FileDx;
import com.brivitra.clinical.orders.command.LoadDxActivity;
import com.brivitra.clinical.orders.dxwizard.DxWizardStepsFragment;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.clinical.diagnosis.AssociableDiagnosisItem;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.orderentry.AssociationOrder;
import com.brivitra.model.orderentry.ErrorMessage;

import shared.clinical.dxwizard.DxRequirementFragment;
import shared.clinical.dxwizard.DxRequirementListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base fragment for Diagnosis Association (Dx Assoc).
 */
public abstract class DxAssociationFragment extends BaseFragment implements
        DxAssociationContract, DxRequirementListener {

    /**
     * How the discard prompt should be shown when leaving Dx Assoc.
     */
    public enum DiscardMode {

        /**
         * Only DiscardChangesFromError changes what confirmExit passes on; FromLoad and
         * DiscardChangesNoError both report the load as successful.
         */
        FromLoad,

        DiscardChangesNoError,

        /**
         * The discard prompt is shown after a load error.
         */
        DiscardChangesFromError
    }

    /**
     * Provides an abstraction for the fragment to communicate with whatever hosts it.
     */
    public interface DxAssociationCallbacks {
        /**
         * Shows a prompt asking whether the user wants to discard pending changes.
         */
        void showDiscardPrompt(
                String orderDesc,
                boolean shouldShowDiscard,
                boolean loadUnsuccessful);

        /**
         * Asks the order session to be displayed.
         */
        void openOrderSession(
                List<AssociationOrder> orders,
                List<EncounterDiagnosis> encounterDiagnoses,
                String orderSession,
                boolean didChangeOrdersOrDx);
    }

    /**
     * Ties onActivityResult to the diagnosis picker started in openDxSelect; results with other
     * request codes go only to super.
     */
    private static final int DX_SELECT_REQUEST_CODE = 15;
    //region Saved Instance State Identifiers

    private static final String stateDxActivityLoadState = "DxActivityLoadState";

    /**
     * These keys pair each field saved in onSaveInstanceState with its restore in onCreate; dxData
     * travels as a Parcelable.
     */
    private static final String stateDxData = "DxAssocInfo";

    private static final String stateDxRequestorNode = "AddDxRequestorNode";

    private static final String stateCanAddDx = "CanAddDiagnoses";

    private static final String stateHasError = "DxActivityHasError";

    private static final String stateDbcMode = "IsDBCMode";

    //endregion Saved Instance State Identifiers

    //region Arguments

    /**
     * The order session for the Dx Assoc
     */
    private static final String argOrderSession = "OrderSessionKey";

    /**
     * The Dx Assoc order text
     */
    private static final String argOrderTitleHint = "OrderTitleHint";

    /**
     * The order node the user clicked
     */
    private static final String argStartNode = "StartNode";

    /**
     * The nodes expected to be returned by the load.
     */
    private static final String argAllowedNodes = "AllowedNodes";

    /**
     * Optional pre-fetched load response; when it is present, onResume applies it instead of
     * calling the server.
     */
    private static final String argLoadDxResponse = "LoadResponse";

    //endregion Arguments

    private final List<DxListener> listeners = new ArrayList<DxListener>();

    /**
     * Decides which operations are allowed: loadDx needs NotLoaded, saveDx and canAddDiagnoses
     * need Loaded, and the value is restored after recreation.
     */
    private LoadState loadState;

    /**
     * Cache of assignments between Diagnosis and Orders
     */
    private DxAssociationInfo<AssociationOrder> dxData;

    /**
     * Id of the order that asked for a new diagnosis in openDxSelect; onActivityResult attaches
     * the picked diagnosis to it and then clears it, even on cancel.
     */
    private String addDxRequestorNode;

    /**
     * Server-reported permission, read only through canAddDiagnoses, which refuses to answer
     * before Loaded.
     */
    private boolean canAddDiagnoses;

    /**
     * Whether the loaded activity is in DBC mode
     */
    private boolean isDbcMode;

    /**
     * The identifier of the order session
     */
    private String orderSessionKey;

    /**
     * What the Dx Association calls the order session
     */
    private String orderTitleHint;

    /**
     * The order node that Dx Association was started from.
     */
    private String startNode;

    /**
     * Set by markLoadError when the save wizard fails; only a fresh create resets it, so it
     * survives recreation.
     */
    private boolean hasError;

    /**
     * Resolved in onAttach and cleared in onDetach, so confirmExit and showOrderSession work only
     * while the fragment is attached.
     */
    private DxAssociationCallbacks callbacks;


    //region Bundle Builders

    /**
     * Constructs a set of arguments
     *
     * @param orderSessionKey
     *         the signing order session
     * @param orderTitleHint
     *         the header for the Dx Assoc
     * @param startNode
     *         the node that was represented by an Order row, or the node that determined the state
     *         of the group if the group was tapped
     * @param allowedNodeIds
     *         the order nodes expected to be loaded, or {@code null}
     * @return the arguments to be used as arguments to
     * {@link DxAssociationFragment}
     */
    public static Bundle buildArguments(String orderSessionKey, String orderTitleHint, String startNode, Set<String> allowedNodeIds) {
        Bundle args = new Bundle();
        args.putString(argOrderSession, orderSessionKey);
        args.putString(argOrderTitleHint, orderTitleHint);
        args.putString(argStartNode, startNode);
        // The set is copied into a HashSet because getAllowedNodes casts the stored value back to
        // HashSet; null is kept as null, which turns the node check off.
        args.putSerializable(argAllowedNodes, allowedNodeIds == null ? null : new HashSet<String>(allowedNodeIds));
        return args;
    }

    /**
     * Lets the caller skip the network load; onResume applies this response while loadState is
     * NotLoaded.
     */
    public static Bundle buildArgumentsWithResponse(String orderSessionKey, String orderTitleHint, String startNode, Set<String> allowedNodeIds, LoadDxActivity.Response response) {
        Bundle args = buildArguments(orderSessionKey, orderTitleHint, startNode, allowedNodeIds);
        args.putSerializable(argLoadDxResponse, response);
        return args;
    }
    //endregion Bundle Builders

    private static HashSet<String> collectInfoNodes(AssociationOrder[] orders) {
        // Duplicate info nodes collapse into one entry, so the set can be smaller than the array;
        // applyLoadResponse also compares sizes for that reason.
        HashSet<String> nodes = new HashSet<>(orders.length);
        for (AssociationOrder order : orders)
            nodes.add(order.getInfoNode());
        return nodes;
    }

    /**
     * Every registered DxListener gets the same position, in registration order.
     */
    private void notifyItemRemoved(int index) {
        for (DxListener listener : getListeners())
            listener.onItemRemoved(index);
    }

    private void saveDx() {
        // The wizard files the loaded cache, so saving before Loaded would have nothing to work
        // on.
        if (loadState != LoadState.Loaded) { throw new IllegalStateException("Cannot save Dx Activity before it is loaded"); }

        // Set before the wizard is added so isSaving is true while it runs; only markLoadError
        // moves the state back, and a successful save leaves it at Saving.
        loadState = LoadState.Saving;

        // Only DBC mode files with a workflow
        FileDx.Workflow workflowToFileInAs = isDbcMode ? FileDx.Workflow.DBC : null;
        // The wizard gets the live dxData cache, and a DBC workflow only in DBC mode; it reports
        // back through onRequirementResult.
        DxRequirementFragment inheritFragment = DxWizardFragmentFactory.create(
                getEpicSettings(),
                getPatient(),
                getEncounter(),
                getOriginalOpenPatientSource(),
                orderSessionKey,
                workflowToFileInAs,
                dxData);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The wizard is added under the DxWizardStepsFragment class name as its tag, with no
        // container view.
        fragmentTransaction.add(inheritFragment, DxWizardStepsFragment.class.getName());
        fragmentTransaction.commit();
    }

    /**
     * Helper method to call {@link #confirmExit(boolean, DiscardMode)} when we are leaving Dx
     * Assoc via a discard prompt.
     */
    protected final void exitWithMode(DiscardMode mode) {
        // Whether the prompt warns about discarding depends only on the subclass's isDirty.
        boolean didChangeOrdersOrDx = isDirty();
        confirmExit(didChangeOrdersOrDx, mode);
    }

    @Override
    public final boolean canAddDiagnoses() {
        // Throws unless Loaded, because canAddDiagnoses is only filled in by a successful
        // applyLoadResponse.
        if (getLoadState() != LoadState.Loaded)
            throw new IllegalStateException("Cannot check adding diagnosis security if activity is not loaded");
        return canAddDiagnoses;
    }

    protected final void confirmExit(boolean shouldShowDiscardWarning, DiscardMode mode) {
        // startNode is passed as the order description. For example,
        // exitWithMode(DiscardMode.FromLoad) with no edits calls showDiscardPrompt(startNode,
        // false, false).
        callbacks.showDiscardPrompt(
                getStartNode(),
                shouldShowDiscardWarning,
                mode == DiscardMode.DiscardChangesFromError);
    }

    protected final Set<String> getAssociatedIds() {
        return dxData.getAssociatedIds();
    }

    protected final Set<String> getUnassociatedIds() {
        return dxData.getUnassociatedIds();
    }

    /**
     * Null when there are no arguments or no allowed set was supplied; applyLoadResponse then
     * skips the node check.
     */
    protected final HashSet<String> getAllowedNodes() {
        if (getArguments() == null)
            return null;
        return (HashSet<String>) getArguments().getSerializable(argAllowedNodes);
    }

    @Override
    public final AssociationOrder getOrderById(String orderId) {
        return dxData.findOrder(orderId);
    }

    @Override
    public DxAssociationData getDxAssociationData() {
        return dxData;
    }

    /**
     * The orders are returned as diagnosis items.
     */
    protected final List<? extends AssociableDiagnosisItem> getDiagnosisItems() {
        return dxData.getOrders();
    }

    protected final LoadState getLoadState() {
        return loadState;
    }

    /**
     * DxRequirement callback
     */
    @Override
    public void onRequirementResult(final DxRequirementFragment requirement, boolean
            hasError) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.remove(requirement);
        ft.commit();

        // On error the state is reset and the data reloaded; on success the host is sent the
        // wizard's own order session key, which is not necessarily orderSessionKey.
        if (hasError) {
            markLoadError();
        } else {
            // Navigate to the order session
            showOrderSession(requirement.getOrderSessionKey());
        }
    }

    protected final List<DxListener> getListeners() {
        return this.listeners;
    }

    /**
     * Patient, encounter and open-patient source all come from the PatientContext service found
     * for this fragment.
     */
    protected OpenPatientSource getOriginalOpenPatientSource() {
        return ActivityServiceLocator.getService(this, PatientContext.class, false).getOriginalOpenPatientSource();
    }

    @Override
    public void openDxSelect(String requestorNode) {
        // Launch the Diagnosis Search activity for result
        Intent selectDiagnosisIntent = new Intent(DxAssociationFragment.this.getActivity(), DxSelectActivity.class);
        selectDiagnosisIntent.putExtra("Patient", getPatient());
        selectDiagnosisIntent.putExtra("EncounterDAT", getEncounter());
        selectDiagnosisIntent.putExtra("OpenPatientSource", getOriginalOpenPatientSource());
        // The current encounter diagnoses are copied into an ArrayList so they can go in the
        // Intent extra.
        ArrayList<EncounterDiagnosis> list = new ArrayList<>(dxData.getEncounterDiagnoses());
        selectDiagnosisIntent.putExtra("EncounterDiagnoses", list);
        selectDiagnosisIntent.putExtra("OrderSession", orderSessionKey);

        // Recorded before the picker starts because onActivityResult needs it to find the order
        // that asked.
        addDxRequestorNode = requestorNode;
        startActivityForResult(selectDiagnosisIntent, DX_SELECT_REQUEST_CODE);
    }

    protected final String getOrderTitleHint() {
        return orderTitleHint;
    }

    protected final String getStartNode() {
        return startNode;
    }

    protected final List<EncounterDiagnosis> getEncounterDiagnoses() {
        return dxData.getDiagnoses();
    }

    protected final boolean hasError() {
        return hasError;
    }

    protected final boolean isSaving() {
        return loadState == LoadState.Saving;
    }

    @Override
    public final void removeListener(DxListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void removeDiagnosis(EncounterDiagnosis diagnosis) {
        // The index is taken before removal, because afterwards the diagnosis is no longer in the
        // list. For example, removing the third diagnosis sends onItemRemoved(2); a diagnosis not
        // in the list sends -1.
        int dxIndex = getEncounterDiagnoses().indexOf(diagnosis);
        dxData.removeDiagnosis(diagnosis);

        notifyItemRemoved(dxIndex);
    }

    /**
     * Loads the Dx activity from the server.
     */
    protected final void loadDx() {
        // Called again after a failure only once the failure path has set loadState back to
        // NotLoaded.
        if (getLoadState() != LoadState.NotLoaded)
            throw new IllegalStateException("Cannot load Dx Activity if it is already loaded");
        loadState = LoadState.Loading;
        // The old cache is dropped so nothing stale is read while Loading.
        dxData = null;

        LoadDxActivity.Request request = new LoadDxActivity.Request(orderSessionKey, isDbcLoad());
        Command<LoadDxActivity.Request, LoadDxActivity.Response> command = new Command(getEpicConnection(), "Epic.Mobile.OrderEntry.LoadDxActivity", request, LoadDxActivity.Response.class);
        // Connection errors are suppressed here; failures come back through getError in the
        // callback below.
        command.setOptions(ConnectionOption.SuppressConnectionErrors);

        // Call the load Dx command
        command.beginExecute(this, new ServiceCallback<LoadDxActivity.Request, LoadDxActivity.Response, DxAssociationFragment>() {
            @Override
            public void didFinish(DxAssociationFragment dxAssociationFragment, Command<LoadDxActivity.Request, LoadDxActivity.Response> command) {
                if (command.getError() != null) {
                    dxAssociationFragment.loadState = LoadState.NotLoaded;
                    dxAssociationFragment.showLoadError(command.getError());
                } else
                    dxAssociationFragment.applyLoadResponse(command.getResponse());
            }
        });
    }

    @Override
    public void clearSelection() {
        dxData.clearSelection();
    }

    /**
     * Checks run in order: errors above Warning stop the load, warnings are shown and the load
     * goes on, then the allowed-node check, then the empty check; only then does the state become
     * Loaded.
     */
    public final void applyLoadResponse(LoadDxActivity.Response response) {
        // See if error was returned
        if (response.getErrorMessages() != null && response.getErrorMessages().length > 0) {
            if (ErrorMessage.getHighestSeverity(response.getErrorMessages()).isMoreSevereThan(ErrorMessage.Severity.Warning)) {
                loadState = LoadState.NotLoaded;
                showErrors(response.getErrorMessages());
                return;
            } else
                showWarnings(response.getErrorMessages());
        }

        // Check that the loaded orders match the allowed nodes
        HashSet<String> allowedNodes = getAllowedNodes();
        // Both the node set and the count must match. For example, with allowed {A,B}, orders A,A
        // fail on the set, and orders A,B,B give the set {A,B} but fail because 3 is not 2.
        if (allowedNodes != null && !(collectInfoNodes(response.getOrders()).equals(allowedNodes)
                && response.getOrders().length == allowedNodes.size())) {
            Toast.makeText(getActivity(), getString(OrderStrings.dx_assoc_nodes_mismatch), Toast.LENGTH_LONG).show();
            loadState = LoadState.NotLoaded;
            onLoadFailed();
            return;
        }

        isDbcMode = response.getDBCMode();

        // If the user can't add diagnoses and there are no encounter diagnoses, there is nothing to show
        canAddDiagnoses = response.canAddDiagnoses();
        // For example, canAddDiagnoses false with a null or empty diagnosis array leaves nothing
        // to edit, so the load counts as failed.
        if (!canAddDiagnoses &&
                (response.getEncounterDiagnoses() == null
                        || response.getEncounterDiagnoses().length == 0)) {
            loadState = LoadState.NotLoaded;
            onLoadFailed();
            return;
        }

        // Populate the diagnoses, record the pairing between them and orders
        loadState = LoadState.Loaded;
        // The cache is built from the response arrays before onLoaded, so subclasses can read it
        // in that hook.
        dxData = new DxAssociationInfo<>(
                response.getEncounterDiagnoses() == null
                        ? new ArrayList<EncounterDiagnosis>()
                        : Arrays.asList(response.getEncounterDiagnoses()),
                Arrays.asList(response.getOrders()));
        onLoaded();

        // Make sure we get the options menu.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    protected void showOrderSession(String orderSessionKey) {
        // didChangeOrdersOrDx comes from the subclass's isDirty at the moment of the call.
        callbacks.openOrderSession(
                dxData.getOrders(),
                dxData.getEncounterDiagnoses(),
                orderSessionKey,
                isDirty());
    }

    protected Encounter getEncounter() {
        return ActivityServiceLocator.getService(this, PatientContext.class, false).getEncounter();
    }

    protected Patient getPatient() {
        return ActivityServiceLocator.getService(this, PatientContext.class, false).getPatient();
    }

    /**
     * The order id is not used; the diagnosis goes through addDiagnosis.
     */
    @Override
    public void onDiagnosisAdded(String orderId, EncounterDiagnosis encounterDiagnosis) {
        addDiagnosis(encounterDiagnosis);
    }

    /**
     * loadState must be set to NotLoaded first, because loadDx throws in any other state.
     */
    protected void markLoadError() {
        loadState = LoadState.NotLoaded;
        hasError = true;
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
        loadDx();
    }

    protected final void addDiagnosis(EncounterDiagnosis diagnosis) {
        dxData.insertDiagnosis(diagnosis);
        int dxIndex = getEncounterDiagnoses().indexOf(diagnosis);
        onItemInserted(dxIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addListener(DxListener listener) {
        listeners.add(listener);
    }

    //region Messages up

    protected abstract void showErrors(ErrorMessage[] errors);

    protected abstract void showWarnings(ErrorMessage[] errors);

    protected abstract void onLoadFailed();

    protected abstract void onLoaded();

    protected abstract void showLoadError(CommandError error);

    protected abstract boolean isDirty();

    /**
     * saveDx throws unless Loaded, so this may only be called after a successful load.
     */
    protected final void saveAndRefresh() {
        saveDx();
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    protected abstract void onItemInserted(int position);

    /**
     * A diagnosis selected from the diagnosis list was added at {@code position}.
     */
    protected abstract void onDiagnosisInserted(int position);

    /**
     * Association was changed.
     *
     * @param dxPosition
     *         the position returned by the association swap
     * @param optNewAssociationPosition
     *         the index of the diagnosis that was associated
     */
    protected abstract void onAssociationChanged(int dxPosition, int optNewAssociationPosition);

    /**
     * Tells list implementor to visually change the order that was selected
     *
     * @param position
     *         the selected position
     */
    protected abstract void onItemSelected(int position);
    //endregion Messages up

    /**
     * {@inheritDoc}
     */
    @Override
    public final void associateDiagnosis(int order, String dxId) {
        // The parameter named order is an index into the diagnosis list, and dxId is an order id.
        EncounterDiagnosis encounterDiagnosis = getEncounterDiagnoses().get(order);

        // Swap the associations
        String selectedDxId = encounterDiagnosis.getUniqueID();
        // swapAssociation must report the same diagnosis index in its second slot, or this throws;
        // its first slot is passed on as dxPosition.
        int[] assoc = dxData.swapAssociation(selectedDxId);
        if (assoc[1] != order)
            throw new IllegalStateException();
        // The association is added only if the order does not already have this diagnosis, so
        // repeated calls add no duplicates.
        if (dxId != null && !getOrderById(dxId).isDxAssociated(encounterDiagnosis)) {
            AssociationOrder assocOrder = getOrderById(dxId);
            assocOrder.addDxAssociation(encounterDiagnosis);
        }

        onAssociationChanged(assoc[0], order);
    }

    @Override
    public boolean isDbcMode() {
        return isDbcMode;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling still clears addDxRequestorNode, and super is always called.
        if (requestCode == DX_SELECT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the diagnosis item selected from the request
                EncounterDiagnosis itemSelected = DxSelectActivity.getResolvedDiagnosis(data);
                // Add the new context diagnosis
                dxData.addDiagnosis(itemSelected);
                // and add to the dx id
                boolean showDx = itemSelected.getShowDx();
                // The new diagnosis is attached to the requesting order only when showDx is set.
                // It is always reported at the last index: with three diagnoses before the add,
                // position 3.
                if (showDx)
                    getOrderById(addDxRequestorNode).addDxAssociation(itemSelected);
                onDiagnosisInserted(getEncounterDiagnoses().size() - 1);
            }
            addDxRequestorNode = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is found once here, on attach.
        callbacks = ActivityServiceLocator.requireService(this, DxAssociationCallbacks.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required: a missing order session or a blank title hint throws, while
        // startNode may be null.
        setHasOptionsMenu(true);
        if (getArguments() == null)
            throw new IllegalArgumentException();

        orderSessionKey = getArguments().getString(argOrderSession);
        orderTitleHint = getArguments().getString(argOrderTitleHint);
        startNode = getArguments().getString(argStartNode);
        if (orderSessionKey == null)
            throw new IllegalArgumentException("Order session must be defined");
        if (TextHelper.isEmptyOrBlank(orderTitleHint, true))
            throw new IllegalArgumentException("An order title hint must be specified");

        // Restore state if it exists
        if (savedInstanceState == null) {
            // On a fresh create dxData stays null until a load succeeds.
            loadState = LoadState.NotLoaded;
            addDxRequestorNode = null;
            canAddDiagnoses = false;
            hasError = false;
            isDbcMode = false;
        } else {
            // Restores the fields written by onSaveInstanceState, including the cache and any
            // pending picker requestor.
            loadState = (LoadState) savedInstanceState.getSerializable(stateDxActivityLoadState);
            dxData = savedInstanceState.getParcelable(stateDxData);
            addDxRequestorNode = savedInstanceState.getString(stateDxRequestorNode);
            canAddDiagnoses = savedInstanceState.getBoolean(stateCanAddDx);
            hasError = savedInstanceState.getBoolean(stateHasError);
            isDbcMode = savedInstanceState.getBoolean(stateDbcMode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the cache and the pending requestor.
        dxData = null;
        addDxRequestorNode = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing happens when Loading, Loaded or Saving. After a failed load sets NotLoaded, the
        // next resume retries, and the argument response, if any, is applied again.
        if (loadState == LoadState.NotLoaded) {
            LoadDxActivity.Response argResponse = (LoadDxActivity.Response) getArguments().getSerializable(argLoadDxResponse);
            if (argResponse != null)
                applyLoadResponse(argResponse);
            else
                loadDx();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves every field that onCreate restores; the listeners and host callbacks are not
        // saved.
        outState.putSerializable(stateDxActivityLoadState, loadState);
        outState.putParcelable(stateDxData, dxData);
        outState.putString(stateDxRequestorNode, addDxRequestorNode);
        outState.putBoolean(stateCanAddDx, canAddDiagnoses);
        outState.putBoolean(stateHasError, hasError);
        outState.putBoolean(stateDbcMode, isDbcMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so losing the capability makes the fragment throw when it
        // becomes visible.
        if (!getEpicSettings().hasCapability(HaikuCapability.DX_ASSOCIATION))
            throw new IllegalStateException("Cannot open Dx Assoc without associated server capability");
    }

    @Override
    public final void onDiagnosisSetChanged() {
        // Tells the subclass which position the cache now has selected.
        onItemSelected(dxData.getSelectedPosition());
    }

    @Override
    public boolean isDiagnosisAssociated(EncounterDiagnosis diagnosis) {
        return dxData.getAssociatedIds().contains(diagnosis.getUniqueID());
    }

    /**
     * Normal path: NotLoaded, Loading, Loaded, Saving. Failures go back to NotLoaded.
     */
    public enum LoadState {
        NotLoaded, Loading, Loaded, Saving,
    }

    /**
     * Whether the load should be done in DBC mode
     */
    public abstract boolean isDbcLoad();
}
