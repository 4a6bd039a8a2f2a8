/*
 * Loads the edit state of a medication order on top of OrderLoadFragment. When the edit state
 * arrives, it copies coverage, DAW titles and call-in status onto the session's node item, then
 * either opens the alternatives page or continues the order flow. As the alternatives listener, it
 * removes that child fragment before continuing, before asking the parent to reload the node, or
 * before handing the parent a chosen alternative. The parent must implement AlternativeMedHost; it
 * is cast in onAttach and nulled in onDetach, so host calls work only while the fragment is
 * attached.
 */
package com.brivitra.clinical.orders;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.orders.alternatives.AlternativesFragment;
import com.brivitra.clinical.orders.alternatives.AlternativesListener;
import com.brivitra.clinical.orders.command.LoadMedAlternatives;
import com.brivitra.clinical.orders.command.LoadOrderEdit;
import com.brivitra.clinical.orders.model.AltMed;
import com.brivitra.clinical.orders.model.DAWDisplayItem;
import com.brivitra.clinical.orders.model.IEditableOrderNodeItem;
import com.brivitra.clinical.orders.model.OELoadableMed;

/**
 * Fragment that loads the edit state of a medication order
 */
public abstract class AbstractMedOrderFragment extends OrderLoadFragment implements AlternativesListener {
    //region Fields
    private AlternativeMedHost alternativeMedHost;
    //endregion Fields

    //region abstract methods
    /**
     * @return The medication being loaded
     */
    protected abstract OELoadableMed getLoadableMed();
    /**
     * Called when the edit state of the order has loaded
     * @param editResponse The loaded edit state
     */
    protected abstract void onEditSucceeded(LoadOrderEdit.Response editResponse);
    //endregion abstract methods

    //region OrderLoadFragment
    @Override
    protected final void showOrderFlow(LoadOrderEdit.Response loadOrderResponse, PatientSigSelection patientSigSelection) {
        // The node item is looked up in the host's session by the node ID that the response
        // reports.
        IEditableOrderNodeItem item = alternativeMedHost.getOrderSession().getNodeItem(loadOrderResponse.getNode());

        // A sig selected as reported marks the node's alternatives as already checked.
        if (patientSigSelection == PatientSigSelection.AsReported) {
            item.markAlternativesChecked();
        }

        item.setMedCoverageInformation(loadOrderResponse.getBrandCoverageInfo(), loadOrderResponse.getGenericCoverageInfo());

        DAWDisplayItem dawDisplay = loadOrderResponse.getDAWDisplayItem();
        item.setMedTitles(loadOrderResponse.getDAWToggleOnName(), loadOrderResponse.getDAWToggleOffName(), dawDisplay);

        // verifyCallInStatus runs only when the medication is call-in only, and so it always
        // receives true.
        if (getLoadableMed().isHaikuCallInOnly()) {
            item.verifyCallInStatus(getLoadableMed().isHaikuCallInOnly());
        }

        // If the node still needs its alternatives checked, the alternatives page opens; the flow
        // continues only after onAlternativesLoaded.
        if (getOrderNodeItem().needsAlternativesChecked()) {
            showAlternativesPage(loadOrderResponse);
        } else {
            continueOrderFlow();
        }
    }

    protected void showAlternativesPage(LoadOrderEdit.Response loadOrderResponse) {
        showChildFragment(AlternativesFragment.class,
               AlternativesFragment.createArguments(getOrderSessionId(), getOrderNode(), getEncounterDAT(), getLoadableMed(), loadOrderResponse, true),
               AlternativesFragment.class.getName(), true, false);
    }

    /**
     * @param editResponse The loaded edit state
     */
    @Override
    protected final void onOrderLoadedState(LoadOrderEdit.Response editResponse) {
        onEditSucceeded(editResponse);
    }
    //endregion OrderLoadFragment

    //region AlternativesListener
    @Override
    public String getOriginalMedName() {
        // Only an AltMed has an original selection to name; for any other medication this returns
        // null.
        if (getLoadableMed() instanceof AltMed) {
            return ((AltMed)getLoadableMed()).getOriginalSelectionMed().getDisplayName();
        }

        return null;
    }
    @Override
    public void onReorderRequested() {
        // The progress bar shows while the host reloads the node in this session, with false as
        // the last argument.
        showProgressBar();
        removeAlternativesFragment();
        alternativeMedHost.reloadOrderNode(getOrderSessionId(), getOrderNode(), false);
    }
    @Override
    public void onAlternativeSelected(AltMed altSelected) {
        // An alternative without an original selection is rejected before the fragment is removed.
        if (altSelected.getOriginalSelectionMed() == null) {
            throw new IllegalStateException("Selected alternative must have a source order item");
        }

        removeAlternativesFragment();
        alternativeMedHost.selectAlternative(getOrderSessionId(), getOrderNode(), altSelected);
    }

    /**
     * Marks the alternatives as checked and continues the order flow
     * @param response Un-used
     */
    @Override
    public final void onAlternativesLoaded(LoadMedAlternatives.Response response) {
        // The node is marked checked, the page is removed, and the order flow then resumes.
        getOrderNodeItem().markAlternativesChecked();
        removeAlternativesFragment();
        continueOrderFlow();
    }
    //endregion AlternativesListener

    //region FragmentContainer
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The parent must implement AlternativeMedHost or this cast throws.
        alternativeMedHost = (AlternativeMedHost)getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        alternativeMedHost = null;
    }
    //endregion FragmentContainer

    //region Helpers
    protected void removeAlternativesFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(AlternativesFragment.class.getName());
        // Throws if no alternatives fragment is showing, so calling this twice in a row fails.
        if (fragment == null) {
            throw new IllegalStateException();
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }
    //endregion Helpers

    //region Host interface
    protected interface AlternativeMedHost extends OrderHost {
        /**
         * Swaps the given node's medication for the chosen alternative.
         */
        void selectAlternative(String sessionID, String nodeID, AltMed altSelected);
    }
    //endregion Host interface
}
