/*
 * Hosts an order session: it tracks which order nodes have a summary request in flight or failed,
 * requests each node's summary from the server, stores the results on the session's node items,
 * and keeps a signing flag. Subclasses supply the session, the visible summary fragment and the
 * signing hooks. A load runs startLoadingNodeSummary, then loadOrderSummary, then an asynchronous
 * command whose reply arrives in onOrderNodeSummaryLoaded; that callback moves the node out of the
 * loading set and either stores the summary or marks the node failed. The host activity must be a
 * PatientContext, and both node-ID sets and the flag survive recreation through the saved-instance
 * bundle.
 */
package com.brivitra.clinical.orders;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.orders.command.CallIn;
import com.brivitra.clinical.orders.command.GetOrderSummary;
import com.brivitra.clinical.orders.filewizard.FileWizardFragment;
import com.brivitra.clinical.orders.model.IEditableOrderNodeItem;
import com.brivitra.clinical.orders.model.IEditableOrderSession;
import com.brivitra.clinical.orders.model.IMutableOrderSession;
import com.brivitra.clinical.orders.model.IOrderSession;
import com.brivitra.clinical.orders.model.Pharmacy;
import com.brivitra.clinical.orders.signing.SigningFragment;
import com.brivitra.clinical.orders.signing.SigningHost;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import shared.clinical.dxwizard.DxRequirementFragment;
import shared.clinical.dxwizard.DxRequirementListener;
import app.core.environment.AppEnvironment;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractOrderSessionFragment extends FragmentContainer implements OrderSessionCallbacks,
                                                                                        DxRequirementListener,
                                                                                        FileWizardFragment.Host,
                                                                                        SigningHost {
    //region Fields
    private boolean             signingOrders;
    /**
     * Node IDs with a summary request in flight. The set is created in onCreate and nulled in
     * onDestroy, so any method that touches it outside that window throws a NullPointerException.
     */
    private HashSet<String>     loadingNodeIDs;
    /**
     * Node IDs whose last summary request returned an error. An entry is dropped when a new load
     * starts for that node, when a load succeeds, or in removeNodeState.
     */
    private HashSet<String>     failedNodeIDs;
    //endregion Fields

    //region Getters/setters
    @Override
    public abstract IEditableOrderSession    getOrderSession();
    //endregion Getters/setters

    //region Abstract methods

    /**
     * Refresh the signing state of the session.
     */
    protected abstract void refreshSigningState();

    /**
     * @return The arguments for the order fragment
     */
    protected abstract Bundle createSummaryArguments();

    /**
     * @return The current summary fragment, or null if not present
     */
    protected abstract BaseOrderFragment getSummaryFragment();

    /**
     * @return Whether client and server orders are currently syncing
     */
    protected abstract boolean isSyncing();

    /**
     * Submit the specified orders for signing.
     * @param orders The orders to sign, may be null
     */
    protected abstract void sendOrdersToSigning(CallIn.Order[] orders);

    /**
     * Called when the order summary of a node has loaded.
     * @param nodeID The node of the summary
     * @param response The returned summary
     */
    protected abstract void onSummaryLoaded(String nodeID, GetOrderSummary.Response response);

    /**
     * Called once signing has started
     */
    protected abstract void onOrdersSigningStarted();
    //endregion Abstract methods

    //region OrderSessionCallbacks
    @Override
    public void onPharmacySelected(Pharmacy pharmacy) {
        // Only a mutable session can take a pharmacy; for any other session type the selection is
        // ignored without error.
        if (getOrderSession() instanceof IMutableOrderSession) {
            IMutableOrderSession mutableSession = (IMutableOrderSession) getOrderSession();
            mutableSession.setPharmacy(pharmacy);
        }
    }

    @Override
    public boolean isSigningOrders() {
        return signingOrders;
    }
    @Override
    public final boolean hasPendingSummaries() {
        // Failed nodes count as pending. For example, with loading empty and failed {"A"}, this
        // returns true until "A" is reloaded successfully or removed.
        return !(loadingNodeIDs.isEmpty() && failedNodeIDs.isEmpty());
    }
    @Override
    public final boolean isLoadingSummary(String nodeID) {
        // A failed node does not report as loading. A retried node passes loadOrderSummary's guard
        // because startLoadingNodeSummary adds it to the loading set first.
        return loadingNodeIDs.contains(nodeID);
    }
    @Override
    public Set<String> getLoadingNodeIDs() {
        // These are read-only views over the live sets, so they reflect later changes, and callers
        // cannot modify the sets through them.
        return Collections.unmodifiableSet(loadingNodeIDs);
    }
    @Override
    public Set<String> getFailedNodeIDs() {
        return Collections.unmodifiableSet(failedNodeIDs);
    }

    @Override
    public final boolean hasMissingSummaries() {
        // Returns at the first node whose summary is null. Nodes still loading also count, because
        // startLoadingNodeSummary clears their summary before sending the request.
        for (String nodeID : getOrderSession().getNodeIDs()) {
            if (getOrderSession().getNodeItem(nodeID).getOrderSummary() == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void loadAllOrderSummaries() {
        // Reloads every node, including ones already loaded or in flight. Each call clears that
        // node's summary and sends a new request.
        for (String nodeID : getOrderSession().getNodeIDs()) {
            loadNodeSummary(nodeID);
        }
    }

    @Override
    public final void loadMissingOrderSummaries() {
        for (String nodeID : getOrderSession().getNodeIDs()) {
            // Skips nodes already in flight so that no duplicate request goes out. Failed nodes
            // are not in the loading set and keep a null summary, so they are retried here.
            if (!loadingNodeIDs.contains(nodeID) && getOrderSession().getNodeItem(nodeID).getOrderSummary() == null) {
                loadNodeSummary(nodeID);
            }
        }
    }

    @Override
    public final void onSigningRefreshRequested() {
        refreshOrderSummaries();
    }

    @Override
    public void signOrders(CallIn.Order[] orders) {
        // The signing flag is cleared before the subclass gets the orders. resetSigningFlag throws
        // first if client and server orders are syncing.
        processOrdersForSigning(orders);
    }

    @Deprecated
    @Override
    public final void startNewSessionAfterSigning(String sessionID, CallIn.Order[] orders) {
        // The flag is reset first, so a sync in progress throws before the legacy handler runs.
        // The default handler always throws, so a subclass must override it.
        resetSigningFlag();
        handleLegacySigningSync(sessionID, orders);
    }
    //endregion OrderSessionCallbacks

    //region FileWizardFragment.Host
    @Override
    public void onRequirementResult(DxRequirementFragment sender, boolean canceled) {
        // True only when the dialog that closed is a file wizard that is still processing.
        boolean processingFL = (sender instanceof FileWizardFragment) && ((FileWizardFragment) sender).isProcessing();

        // Accepting the Dx refreshes the summaries unless the file wizard is mid-process. Every
        // other case, including a declined Dx, goes straight to signing with null orders.
        if (!canceled && !processingFL) {
            refreshOrderSummaries();
        } else {
            processOrdersForSigning(null);
        }
    }
    //endregion FileWizardFragment.Host

    //region PatientContext
    @Override
    public Encounter getEncounter() {
        // The casts here cannot fail while the fragment is attached, because onAttach rejects
        // other activities. After detach, getActivity() returns null and the call throws.
        return ((PatientContext) getActivity()).getEncounter();
    }

    public String getEncounterDAT() {
        return Encounter.getDAT(((PatientContext) getActivity()).getEncounter());
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return ((PatientContext) getActivity()).getOriginalOpenPatientSource();
    }

    @Override
    public Patient getPatient() {
        return ((PatientContext) getActivity()).getPatient();
    }

    protected final Fragment getOrderFragment() {
        // The lookup tag is the class name, which is the same tag showOrderFragment uses. The
        // class depends on the file-wizard capability at the time of the call.
        return getChildFragmentManager().findFragmentByTag(getOrderFragmentClass().getName());
    }

    protected Class<? extends BaseFragment> getOrderFragmentClass() {
        // The ORDERS_FILE_WIZARD capability selects the file wizard; without it the signing
        // fragment is used.
        if (usesFileWizard()) {
            return FileWizardFragment.class;
        }

        return SigningFragment.class;
    }
    //endregion PatientContext

    //region Session validation
    protected void validateNodeEdit(String sessionID, String nodeID) {
        // The session is checked before the node, so a wrong session ID is reported even if the
        // node ID would also be missing.
        validateSessionID(sessionID);

        if (!getOrderSession().getNodeIDs().contains(nodeID)) {
            throw new IllegalStateException("Cannot edit node " + nodeID + ": does not exist in session");
        }
    }

    protected void validateSessionID(String sessionID) {
        // A null sessionID throws a NullPointerException here rather than the
        // IllegalStateException.
        if (!sessionID.equals(getOrderSession().getSessionID())) {
            throw new IllegalStateException("Cannot edit session " + sessionID +
                                                ": fixed session is " + getOrderSession().getSessionID());
        }
    }
    //endregion Session validation

    //region FragmentContainer
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh creation starts with empty sets and no signing in progress. A recreation
        // restores the values that onSaveInstanceState wrote under the same keys.
        if (savedInstanceState == null) {
            loadingNodeIDs = new HashSet<>();
            failedNodeIDs = new HashSet<>();
            signingOrders = false;
        } else {
            loadingNodeIDs = (HashSet<String>)savedInstanceState.getSerializable(NODES_LOADING_SUMMARY);
            failedNodeIDs = (HashSet<String>)savedInstanceState.getSerializable(NODES_WITH_FAILED_SUMMARY_LOAD);
            signingOrders = savedInstanceState.getBoolean(SIGNING_ORDERS);
        }
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        // Failing here, at attach time, guarantees that the PatientContext casts in the getters
        // succeed later.
        if (!(ac instanceof PatientContext)) {
            throw new IllegalStateException(ac.getClass().getSimpleName() + " must implement " +
                                                PatientContext.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sets are released; nothing may read them after destroy.
        loadingNodeIDs = null;
        failedNodeIDs = null;
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent navigationEvent) {
        // Block deep link navigation while the order session has orders
        if (navigationEvent.getEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink &&
            getOrderSession() != null && !getOrderSession().isEmpty()) {
            // The check also requires a non-null session. The navigation is cancelled, a toast
            // explains why, and returning true consumes the event; all other navigations fall
            // through to the superclass.
            navigationEvent.cancel(getActivity());
            Toast.makeText(getActivity(), OrderStrings.deep_link_blocked, Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onNavigationChangeRequested(navigationEvent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones onCreate reads back.
        outState.putSerializable(NODES_LOADING_SUMMARY, loadingNodeIDs);
        outState.putSerializable(NODES_WITH_FAILED_SUMMARY_LOAD, failedNodeIDs);
        outState.putBoolean(SIGNING_ORDERS, signingOrders);
    }
    //endregion FragmentContainer

    //region Command callbacks
    @ServiceName(name = "Epic.Mobile.OrderEntry.GetOrderSummaryInformation")
    public final void onOrderNodeSummaryLoaded(Command<GetOrderSummary.Request, GetOrderSummary.Response> command) {
        // The node ID comes from the request, not the response, so it is available even when the
        // command failed.
        String nodeID = command.getRequest().getNode();
        // The indicator is dismissed on every reply because a blocking load may have shown it.
        BusyIndicator.dismiss(this);

        // A reply for a node that is no longer tracked is logged and dropped. For example, if "A"
        // was loaded twice, the first reply removes "A" from the set and the second reply ends
        // here.
        if (!loadingNodeIDs.contains(nodeID)) {
            AppEnvironment.logWarning(getClass().getSimpleName(),
                                                  "An order node's summary was loaded, but the node was already removed.");
            return;
        }

        // The node leaves the loading set before the error check, so a failed node moves from the
        // loading set to the failed set.
        loadingNodeIDs.remove(nodeID);

        if (command.getError() != null) {
            recordSummaryFailure(nodeID);
            return;
        }

        GetOrderSummary.Response response = command.getResponse();
        // A success clears any earlier failure mark before the summary is stored on the node item.
        failedNodeIDs.remove(nodeID);
        IEditableOrderNodeItem summaryNode = getOrderSession().getNodeItem(nodeID);
        summaryNode.setOrderSummary(response);

        // The dose calculation is copied only when the file-wizard capability is on.
        if (usesFileWizard()) {
            summaryNode.setDoseCalculation(response.getDoseCalculation());
        }

        // The subclass hook runs after the node item already holds the new summary.
        onSummaryLoaded(nodeID, response);
    }
    //endregion Command callbacks

    //region Other protected methods
    /**
     * Start a new order session.
     *
     * @param orderSession The new order session information
     * @param orders The orders of the new session
     */
    protected <T extends IOrderSession&Serializable> void startNewOrderSession(T orderSession, CallIn.Order[] orders) {
        // The menu is disabled before the new-session child fragment is shown.
        setMenuEnabled(false);
        Bundle args = NewOrderSessionFragment.createArguments(orderSession, orders);
        showChildFragment(NewOrderSessionFragment.class, args,
               NewOrderSessionFragment.class.getName(), true, false);
    }

    protected void showOrderFragment() {
        // The subclass builds the arguments. The tag is the class name, so getOrderFragment can
        // find the fragment later.
        Bundle summaryArgs = createSummaryArguments();
        showChildFragment(getOrderFragmentClass(), summaryArgs,
               getOrderFragmentClass().getName(), false, false);
    }

    /**
     * Load the summary of the specified node without blocking.
     * @param nodeID The node to load
     */
    protected final void loadNodeSummary(String nodeID) {
        // Passing false means no busy indicator is shown, so many nodes may load at the same time.
        startLoadingNodeSummary(nodeID, false);
    }

    protected void handleLegacySigningSync(String sessionID, CallIn.Order[] orders) {
        throw new UnsupportedOperationException("Only legacy ERX supports new order sessions after signing");
    }

    protected void clearSigningFlag() {
        // Unlike resetSigningFlag, this does not check whether a sync is running.
        this.signingOrders = false;
    }

    protected void handleUnsupportedSyncBehavior() {
        // Refresh the options menu
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }

        // While signing, the order fragment is shown again; otherwise a subclass must override
        // this method or it throws.
        if (isSigningOrders()) {
            showOrderFragment();
        } else {
            throw new IllegalStateException("Unknown superclass behavior for non-signing client-server order sync " +
                                                    "(method must be overridden)");
        }
    }
    //endregion Other protected methods

    //region Private methods
    /**
     * End signing, clear the order summaries if DX association is supported and refresh the signing state.
     */
    private void refreshOrderSummaries() {
        // The flag is reset first, so a sync in progress throws before any summary is cleared.
        resetSigningFlag();

        // Summaries are cleared only with the DX_ASSOCIATION capability. Afterwards
        // hasMissingSummaries reports true for every node.
        if (getEpicSettings().hasCapability(HaikuCapability.DX_ASSOCIATION)) {
            clearOrderSummaries();
        }

        refreshSigningState();
    }

    private void clearOrderSummaries() {
        for (String nodeID : getOrderSession().getNodeIDs()) {
            getOrderSession().getNodeItem(nodeID).setOrderSummary(null);
        }
    }

    private void resetSigningFlag() {
        if (isSyncing()) {
            throw new IllegalStateException("Cannot complete signing orders when syncing");
        }

        signingOrders = false;
    }

    /**
     * End signing and submit the orders for signing.
     */
    private void processOrdersForSigning(CallIn.Order[] orders) {
        // The flag is cleared before the subclass receives the orders, so isSigningOrders is
        // already false inside sendOrdersToSigning.
        resetSigningFlag();
        sendOrdersToSigning(orders);
    }

    protected final void beginSigning() {
        // A second call without a reset in between throws. The flag is set before the hook, so the
        // hook sees isSigningOrders as true.
        if (isSigningOrders()) {
            throw new IllegalStateException();
        }

        signingOrders = true;
        onOrdersSigningStarted();
    }
    //endregion Private methods

    //region Helpers
    protected final boolean usesFileWizard() {
        return getEpicSettings().hasCapability(HaikuCapability.ORDERS_FILE_WIZARD);
    }

    protected final void startLoadingNodeSummary(String nodeID, boolean suppressSummaryDialog) {
        if (isSyncing()) {
            throw new IllegalStateException("Cannot load order summary while syncing client, server orders");
        }

        // The node must be in the loading set before loadOrderSummary runs, because its guard
        // requires it. It is also removed from the failed set so that a retry starts clean.
        getOrderSession().getNodeItem(nodeID).setOrderSummary(null);
        loadingNodeIDs.add(nodeID);
        failedNodeIDs.remove(nodeID);
        loadOrderSummary(nodeID, suppressSummaryDialog);
    }

    private void loadOrderSummary(String nodeID, @Deprecated boolean suppressSummaryLoadDialog) {
        if (!isLoadingSummary(nodeID)) {
            throw new IllegalStateException("Cannot call onLoadOrderNodeSummary() when not loading the node summary");
        }

        if (isSyncing()) {
            throw new IllegalStateException("Cannot call onLoadOrderNodeSummary() when syncing client, server orders");
        }

        IEditableOrderNodeItem node = getOrderSession().getNodeItem(nodeID);
        node.setOrderSummary(null);
        // The request carries both the session ID and the node ID; the callback reads the node ID
        // back from this request.
        GetOrderSummary.Request request = new GetOrderSummary.Request();
        request.setOrderSession(getOrderSession().getSessionID());
        request.setNode(nodeID);

        // Blocking mode shows a busy indicator and is allowed only when this node is the only one
        // loading. Since this node was just added, a size of 2, for example loading {"A","B"},
        // means another load is in flight, and the call throws.
        if (suppressSummaryLoadDialog) {
            if (loadingNodeIDs.size() > 1) {
                throw new IllegalArgumentException("Cannot use blocking when loading multiple order summaries");
            }

            BusyIndicator.show(getActivity());
        }

        Command<GetOrderSummary.Request, GetOrderSummary.Response> command =
            new Command<>(getEpicConnection(), "Epic.Mobile.OrderEntry.GetOrderSummaryInformation", request,
                          GetOrderSummary.Response.class);
        // Connection errors are not shown by the connection layer; onOrderNodeSummaryLoaded
        // handles them through command.getError().
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        // The reply is delivered to this fragment; onOrderNodeSummaryLoaded carries the same
        // service name as this command.
        command.beginExecuteWithEvents(this);

        // Reset the node's summary in the visible summary fragment
        BaseOrderFragment summaryFragment = getSummaryFragment();
        // Only a visible summary fragment is updated; otherwise the node's summary row is left as
        // is.
        if (summaryFragment != null && summaryFragment.isVisible()) {
            summaryFragment.resetOrderItemSummary(nodeID);
        }

        Activity activity = getActivity();
        // The options menu is refreshed because the loading state has changed.
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    protected void showSummaryError(final String nodeID) {
        BaseOrderFragment summaryHost = getSummaryFragment();
        // When the summary fragment is visible, the node shows an inline failure whose retry calls
        // loadMissingOrderSummaries. That retry reloads every node without a summary, not just
        // this one. Otherwise a short toast names the node's title.
        if (summaryHost != null && summaryHost.isVisible()) {
            summaryHost.setOrderItemLoadFailed(nodeID, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbstractOrderSessionFragment.this.loadMissingOrderSummaries();
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(OrderStrings.summary_load_failed, getOrderSession().getNodeItem(nodeID).getTitle()), Toast.LENGTH_SHORT).show();
        }
    }

    protected void removeNodeState(final String nodeID) {
        // Once the node is forgotten, a late reply for it is dropped by the tracking check in
        // onOrderNodeSummaryLoaded.
        loadingNodeIDs.remove(nodeID);
        failedNodeIDs.remove(nodeID);
    }

    private void recordSummaryFailure(String nodeID) {
        // The failure is recorded before the error is shown, so the retry path sees the node as
        // failed.
        failedNodeIDs.add(nodeID);
        showSummaryError(nodeID);
    }
    //endregion Helpers

    //region Constants
    private static final String SIGNING_ORDERS                          = "isSigningOrders";
    /**
     * Keys in the saved-instance bundle, written in onSaveInstanceState and read in onCreate.
     */
    private static final String NODES_LOADING_SUMMARY                   = "NodesLoadingSummary";
    private static final String NODES_WITH_FAILED_SUMMARY_LOAD          = "NodesWithFailedSummaryLoad";
    //endregion Constants
}
