/*
 * Edits the medication order of one fixed node in an Rx request session. createArguments adds the
 * node ID to the standard load arguments. onCreate snapshots the node's medication into a
 * serializable object, or restores that snapshot, and rejects it unless it is orderable. The
 * parent fragment must implement MedOrderEditHost: it is told when the order is saved and supplies
 * the session for node lookups. Several base hooks are empty or return true, so this edit flow
 * skips the Dx-from-indications check, the BPA check, presign and the reported-sig step.
 */
package com.brivitra.clinical.orders;

import android.app.Activity;
import android.os.Bundle;

import com.brivitra.clinical.orders.alternatives.AlternativesFragment;
import com.brivitra.clinical.orders.command.LoadOrderEdit;
import com.brivitra.clinical.orders.model.IEditableOrderNodeItem;
import com.brivitra.clinical.orders.model.OELoadableMed;
import com.brivitra.clinical.orders.model.RxRequestNodeItem;
import com.brivitra.clinical.orders.model.RxRequestOrderSession;

import java.io.Serializable;

/**
 * Fragment that edits the medication order of a fixed node in an Rx request session.
 */
public final class MedOrderEditFragment extends AbstractMedOrderFragment {
    //region Fields
    private MedOrderEditHost parentHost;
    /**
     * Snapshot of the node's medication, saved and restored under SELECTED_MED.
     */
    private OELoadableMed oeLoadableMed;
    //endregion Fields

    //region Factory methods
    public static Bundle createArguments(RxRequestOrderSession orderSession, String nodeID) {
        Bundle args = OrderLoadFragment.createArguments(orderSession.getPatientID(),
                                                   orderSession.getEncounterDAT(),
                                                   orderSession.getSessionID());
        // The node ID goes under "FixedNode", next to the patient, encounter and session IDs from
        // createArgs.
        args.putString("FixedNode", nodeID);
        return args;
    }
    //endregion Factory methods

    //region FragmentContainer
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The parent must implement MedOrderEditHost or this cast throws. That interface extends
        // AlternativeMedHost, so the same parent also satisfies the base class's cast.
        parentHost = (MedOrderEditHost)getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // On first creation the snapshot comes from the node item, which must be an
            // RxRequestNodeItem.
            RxRequestNodeItem nodeItem = (RxRequestNodeItem)getOrderNodeItem();
            oeLoadableMed = new SerializableMed(nodeItem);
        } else {
            oeLoadableMed = (OELoadableMed)savedInstanceState.getSerializable(SELECTED_MED);
        }

        // A null value can only come from a bundle without the key. Orderability was copied from
        // the node's isEditable(), so a non-editable node fails here.
        if (oeLoadableMed == null) {
            throw new IllegalArgumentException("Selected med cannot be null");
        } else if (!oeLoadableMed.isOrderable()) {
            throw new IllegalArgumentException("Med " + oeLoadableMed.getDisplayName() + " must be orderable for " +
                                                    MedOrderEditFragment.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentHost = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because the value is always a SerializableMed, whether built in onCreate
        // or restored from the bundle.
        outState.putSerializable(SELECTED_MED, (Serializable) oeLoadableMed);
    }

    @Override
    protected void configureLoadRequest(LoadOrderEdit.Request request) {
        request.setOrderDefinitionID(getOrderNodeItem().getDefinitionID());
        // Existing orders are loaded without reorder or template IDs
        request.setReorderID("");
        request.setAlternativeReorderID("");
        request.setTemplateID("");
    }

    @Override
    protected void showOrderComposer() {
        // The host is notified with the node before the base class shows the composer.
        parentHost.onMedOrderSaved(getOrderNode());
        super.showOrderComposer();
    }

    @Override
    public boolean areDxFromIndicationsSaved() {
        // Returning true treats the Dx from indications as already saved for an edit.
        return true;
    }

    @Override
    protected boolean areBpasSatisfied() {
        // Returning true treats BPAs as always satisfied in this flow.
        return true;
    }

    @Override
    public void onPresignRequested() {
    }
    //endregion FragmentContainer

    //region Helpers
    @Override
    protected OELoadableMed getLoadableMed() {
        return oeLoadableMed;
    }

    @Override
    protected void onEditSucceeded(LoadOrderEdit.Response response) {
    }

    @Override
    protected void showReportedSigOrder() {
    }

    @Override
    protected void showAlternativesPage(LoadOrderEdit.Response loadOrderResponse) {
        // Same as the base version except that the last argument to
        // AlternativesFragment.createArguments is false instead of true.
        showChildFragment(AlternativesFragment.class,
               AlternativesFragment.createArguments(getOrderSessionId(), getOrderNode(), getEncounterDAT(), getLoadableMed(), loadOrderResponse, false),
               AlternativesFragment.class.getName(), true, false);
    }

    @Override
    public IEditableOrderNodeItem getEditableNodeItem(String sessionID, String nodeID) {
        // The session comes from the parent host. A different session ID throws, while the node ID
        // is passed through unchecked.
        RxRequestOrderSession session = parentHost.getOrderSession();
        if(!session.getSessionID().equals(sessionID)) {
            throw new IllegalArgumentException("Attempted invalid access of session " + sessionID);
        }

        return session.getNodeItem(nodeID);
    }
    //endregion Helpers

    //region Constants
    private static final String SELECTED_MED         = "SelectedMed";
    //endregion Constants

    //region Helper classes
    /**
     * Serializable copy of the node's medication, used as the selected med.
     */
    private static class SerializableMed implements OELoadableMed, Serializable {
        //region Fields
        final String medDefinitionID;
        final String displayName;
        final String sourceOrderID;
        final String alternativeReorderID;
        final String templateID;
        final String displayERXID;
        final boolean haikuCallInOnly;
        final boolean orderable;
        final boolean requiresPriorAuth;
        //endregion Fields

        //region Constructors
        SerializableMed(RxRequestNodeItem nodeItem) {
            // The values are taken once, at construction, so later changes to the node item are
            // not reflected.
            medDefinitionID = nodeItem.getDefinitionID();
            displayName = nodeItem.getTitle();
            sourceOrderID = nodeItem.getSourceOrderID();
            // The alternative reorder ID is also set to the node's source order ID; the template
            // and display ERX IDs are empty strings.
            alternativeReorderID = nodeItem.getSourceOrderID();
            templateID = "";
            displayERXID = "";
            haikuCallInOnly = nodeItem.isHaikuCallInOnly();
            orderable = nodeItem.isEditable();
            requiresPriorAuth = nodeItem.requiresPriorAuthorization();
        }
        //endregion Constructors

        //region OELoadableMed
        @Override
        public boolean isPatientReported() {
            // A node being edited is never treated as patient-reported.
            return false;
        }
        @Override
        public String getAlternativeReorderID() {
            return alternativeReorderID;
        }
        @Override
        public String getDisplayERXID() {
            return displayERXID;
        }
        @Override
        public String getDisplayName() {
            return displayName;
        }
        @Override
        public String getMedDefinitionID() {
            return medDefinitionID;
        }
        @Override
        public String getSourceOrderID() {
            return sourceOrderID;
        }
        @Override
        public String getTemplateID() {
            return templateID;
        }
        @Override
        public boolean isHaikuCallInOnly() {
            return haikuCallInOnly;
        }
        @Override
        public boolean isOrderable() {
            return orderable;
        }
        @Override
        public boolean requiresPriorAuthorization() {
            return requiresPriorAuth;
        }
        //endregion OELoadableMed
    }
    //endregion Helper classes

    //region Host interface
    public interface MedOrderEditHost extends AbstractMedOrderFragment.AlternativeMedHost {
        /**
         * The parent of the edit fragment: it receives the saved node ID and exposes the Rx
         * request session.
         */
        void onMedOrderSaved(String nodeID);
        RxRequestOrderSession getOrderSession();
    }
    //endregion Host interface
}
