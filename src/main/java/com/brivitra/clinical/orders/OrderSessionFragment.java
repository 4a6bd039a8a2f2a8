/*
 * The order session of the patient's encounter, as OrdersActivity shows it: loads the session
 * (LoadOrderSession), shows its review (the order cards, each summary asked for), opens a tapped
 * order's edit (MedOrderEditFragment) and saves what the composer made (SaveOrderEdit), then
 * signs the session from the Sign item (offered on the review, not while an order is edited;
 * OrderSigningFragment) and closes once it is signed. On a server with the orders file wizard
 * (ORDERS_FILE_WIZARD) the session's order fragment is the file wizard (FileWizardFragment): it files
 * the session first, and once it has, the review shows (its cards with the dose calculations); a
 * filing that fails closes the orders screen, nothing signed.
 */
package com.brivitra.clinical.orders;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.orders.command.CallIn;
import com.brivitra.clinical.orders.command.GetOrderSummary;
import com.brivitra.clinical.orders.command.LoadOrderSession;
import com.brivitra.clinical.orders.command.SaveOrderEdit;
import com.brivitra.clinical.orders.dxwizard.DxWizardStepsFragment;
import com.brivitra.clinical.orders.model.AltMed;
import com.brivitra.clinical.orders.model.RxRequestOrderSession;
import com.brivitra.clinical.orders.filewizard.FileWizardFragment;
import com.brivitra.clinical.orders.signing.OrderSigningFragment;
import com.brivitra.clinical.orders.signing.SigningFragment;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.Encounter;

import shared.clinical.dxwizard.DxRequirementFragment;

public class OrderSessionFragment extends AbstractOrderSessionFragment
        implements RxOrderSessionHost, MedOrderEditFragment.MedOrderEditHost {
    private static final int SIGN_ITEM = 1;

    private RxRequestOrderSession orderSession;
    private String editingNode;
    private boolean saving;
    /** The file wizard has filed the session (servers with the orders file wizard). */
    private boolean filed;
    /** The file wizard failed: the session ends without signing. */
    private boolean fileFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            orderSession = (RxRequestOrderSession) savedInstanceState.getSerializable("OrderSession");
            editingNode = savedInstanceState.getString("EditingNode");
            filed = savedInstanceState.getBoolean("Filed");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orderSession == null) {
            refreshRequest();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("OrderSession", orderSession);
        outState.putString("EditingNode", editingNode);
        outState.putBoolean("Filed", filed);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (orderSession != null && !isSigningOrders() && editingNode == null) {
            menu.add(Menu.NONE, SIGN_ITEM, Menu.NONE, OrderStrings.sign_orders_title)
                    .setEnabled(isReadyToSign())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SIGN_ITEM && isReadyToSign() && !isSigningOrders()) {
            beginSigning();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //region The session
    @Override
    public RxRequestOrderSession getOrderSession() {
        return orderSession;
    }

    @Override
    public void refreshRequest() {
        showProgressBar();
        startCommand("Epic.Mobile.OrderEntry.LoadOrderSession",
                new LoadOrderSession.Request(getPatient().getID(), Encounter.getDAT(getEncounter())),
                LoadOrderSession.Response.class, false);
    }

    @ServiceName(name = "Epic.Mobile.OrderEntry.LoadOrderSession")
    protected void processLoadOrderSession(Command<LoadOrderSession.Request, LoadOrderSession.Response> command) {
        if (command.hasError() || command.getResponse().getOrderSession() == null) {
            showError(command.getError());
            return;
        }
        orderSession = command.getResponse().getOrderSession();
        onSessionLoaded(orderSession.getSessionID());
    }

    @Override
    public void onSessionLoaded(String loadedSessionID) {
        validateSessionID(loadedSessionID);
        showContent();
        showOrderFragment();
        loadAllOrderSummaries();
    }

    @Override
    public void onSessionReloaded(String loadedSessionID, boolean validateNodeStatus) {
        validateSessionID(loadedSessionID);
        showReview();
        loadMissingOrderSummaries();
    }

    @Override
    public String getRequestID() {
        return orderSession != null ? orderSession.getSessionID() : null;
    }

    @Override
    public boolean isRequestEditable() {
        return !isSigningOrders();
    }

    @Override
    public boolean hasPendingResponse() {
        return saving;
    }

    @Override
    public boolean isResponseReady() {
        return isReadyToSign();
    }

    @Override
    public boolean canSign() {
        return orderSession != null && !orderSession.isEmpty() && !saving;
    }

    @Override
    public boolean isReadyToSign() {
        return canSign() && !hasPendingSummaries() && !hasMissingSummaries();
    }

    @Override
    public boolean hasUnsavedChanges() {
        return saving;
    }
    //endregion

    //region Editing an order
    @Override
    public void editNode(String nodeID) {
        validateNodeEdit(orderSession.getSessionID(), nodeID);
        editingNode = nodeID;
        getActivity().invalidateOptionsMenu();
        showChildFragment(MedOrderEditFragment.class, MedOrderEditFragment.createArguments(orderSession, nodeID),
                MedOrderEditFragment.class.getName(), true, false);
    }

    @Override
    public void removeNode(String nodeID) {
        validateNodeEdit(orderSession.getSessionID(), nodeID);
        orderSession.removeNode(nodeID);
        removeNodeState(nodeID);
        showReview();
    }

    /** Leaves the order's edit and shows the review again. */
    private void closeEdit() {
        getChildFragmentManager().popBackStackImmediate(MedOrderEditFragment.class.getName(),
                androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        editingNode = null;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onMedOrderSaved(String nodeID) {
        editingNode = nodeID;
    }

    @Override
    public void selectAlternative(String sessionID, String nodeID, AltMed altSelected) {
        validateNodeEdit(sessionID, nodeID);
        closeEdit();
        loadNodeSummary(nodeID);
    }

    @Override
    public boolean isBusy() {
        return saving;
    }

    @Override
    public boolean hasPendingChanges() {
        return saving;
    }

    @Override
    public void reloadOrderNode(String sessionID, String nodeID, boolean show) {
        validateNodeEdit(sessionID, nodeID);
        closeEdit();
        if (show) {
            editNode(nodeID);
        }
    }

    @Override
    public void saveComposerDraft(String sessionID, String draftInfo) {
        validateNodeEdit(sessionID, editingNode);
        saving = true;
        startCommand("Epic.Mobile.OrderEntry.SaveOrderEdit", new SaveOrderEdit.Request(sessionID, editingNode, draftInfo),
                Object.class, false);
    }

    @ServiceName(name = "Epic.Mobile.OrderEntry.SaveOrderEdit")
    protected void processSaveOrderEdit(Command<SaveOrderEdit.Request, Object> command) {
        saving = false;
        String nodeID = command.getRequest().getNode();
        if (command.hasError()) {
            Toast.makeText(getActivity(), OrderStrings.order_save_failed, Toast.LENGTH_LONG).show();
            reloadOrderNode(orderSession.getSessionID(), nodeID, true);
            return;
        }
        closeEdit();
        loadNodeSummary(nodeID);
    }
    //endregion

    //region AbstractOrderSessionFragment
    @Override
    protected void refreshSigningState() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        showReview();
        loadMissingOrderSummaries();
    }

    /**
     * The review: the order fragment, except on a file wizard server, where the wizard (once
     * shown, it stays until it has filed the session) comes before the review.
     */
    private void showReview() {
        if (!usesFileWizard()) {
            showOrderFragment();
        } else if (filed) {
            showChildFragment(SigningFragment.class, new Bundle(), SigningFragment.class.getName(), false, false);
        } else if (getOrderFragment() == null) {
            showOrderFragment();
        }
    }

    /** The file wizard's outcome is kept before the session acts on it (review, or the end). */
    @Override
    public void onRequirementResult(DxRequirementFragment sender, boolean canceled) {
        if (sender instanceof FileWizardFragment) {
            filed = !canceled;
            fileFailed = canceled;
        }
        super.onRequirementResult(sender, canceled);
    }

    /** The review takes none; the file wizard files this session's orders for the patient. */
    @Override
    protected Bundle createSummaryArguments() {
        if (usesFileWizard()) {
            return DxWizardStepsFragment.createArguments(getPatient(), getEncounter(), getOriginalOpenPatientSource(),
                    orderSession.getSessionID(), null, null, null, null, false);
        }
        return new Bundle();
    }

    @Override
    protected BaseOrderFragment getSummaryFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(SigningFragment.class.getName());
        return fragment instanceof BaseOrderFragment ? (BaseOrderFragment) fragment : null;
    }

    @Override
    protected boolean isSyncing() {
        return saving;
    }

    @Override
    protected void onSummaryLoaded(String nodeID, GetOrderSummary.Response response) {
        BaseOrderFragment summary = getSummaryFragment();
        if (summary != null && summary.isVisible()) {
            summary.reloadOrderItem(nodeID);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    protected void onOrdersSigningStarted() {
        showChildFragment(OrderSigningFragment.class,
                OrderSigningFragment.createArguments(orderSession.getSessionID(), OrderSigningFragment.SignWorkflow.ePrescribe),
                OrderSigningFragment.class.getName(), true, false);
    }

    /** The session is signed (orders to call in, if any, are listed); the orders screen closes. */
    @Override
    protected void sendOrdersToSigning(CallIn.Order[] orders) {
        if (fileFailed) {
            Toast.makeText(getActivity(), OrderStrings.orders_file_failed, Toast.LENGTH_LONG).show();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return;
        }
        if (orders != null && orders.length > 0) {
            showChildFragment(NewOrderSessionFragment.class, NewOrderSessionFragment.createArguments(orderSession, orders),
                    NewOrderSessionFragment.class.getName(), false, false);
            return;
        }
        Toast.makeText(getActivity(), OrderStrings.orders_signed, Toast.LENGTH_LONG).show();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
    //endregion
}
