/*
 * The review of an order session before signing: the order cards of BaseOrderFragment, the
 * pharmacy and encounter, for the session screen that holds it (its parent, a SigningHost and
 * OrderSessionCallbacks). Refreshing a card rebinds it, loading its summary when missing.
 */
package com.brivitra.clinical.orders.signing;

import com.brivitra.clinical.orders.model.IOrderNodeItem;
import com.brivitra.clinical.orders.BaseOrderFragment;
import com.brivitra.clinical.orders.OrderSessionCallbacks;
import com.brivitra.clinical.orders.RxOrderSessionHost;
import com.brivitra.clinical.orders.view.OrderItemView;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public class SigningFragment extends BaseOrderFragment {
    private SigningHost getSigningHost() {
        return (SigningHost) getParentFragment();
    }

    @Override
    protected Patient getPatient() {
        return getSigningHost().getPatient();
    }

    @Override
    protected Encounter getEncounter() {
        return getSigningHost().getEncounter();
    }

    @Override
    protected OpenPatientSource getOpenPatientSource() {
        return getSigningHost().getOriginalOpenPatientSource();
    }

    @Override
    protected boolean isErrorDialogNeeded() {
        return false;
    }

    @Override
    protected boolean isPharmacyAllowed() {
        return true;
    }

    @Override
    protected OrderSessionCallbacks getOrderHost() {
        return (OrderSessionCallbacks) getParentFragment();
    }

    /**
     * Shows the session's pharmacy; on an Rx request session, a tapped order opens its edit. With
     * diagnosis association, a tapped card's diagnoses open their association (openDxAssociation).
     */
    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updatePharmacyViews();
        boolean dxAssociation = getEpicSettings().hasCapability(HaikuCapability.DX_ASSOCIATION);
        boolean editable = getParentFragment() instanceof RxOrderSessionHost;
        for (final String nodeID : getOrderSession().getNodeIDs()) {
            final OrderItemView item = getOrderItemView(nodeID);
            if (editable) {
                item.setOnClickListener(v -> ((RxOrderSessionHost) getParentFragment()).editNode(nodeID));
            }
            if (dxAssociation) {
                item.setOnDiagnosesClickListener(v -> openDxAssociation(item, nodeID));
            }
        }
    }

    @Override
    protected void requestOrderItemRefresh(String nodeID, boolean isUserInitiated) {
        OrderItemView itemView = getOrderItemView(nodeID);
        if (itemView == null) {
            return;
        }
        IOrderNodeItem item = getOrderSession().getNodeItem(nodeID);
        bindOrderItemView(itemView, nodeID, item, false);
        if (item.getOrderSummary() == null && !getOrderHost().isLoadingSummary(nodeID)) {
            getOrderHost().loadMissingOrderSummaries();
        }
    }
}
