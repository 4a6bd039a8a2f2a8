/*
 * Shows the session's pending admins in a selectable list inside PendingAdminsDialog and decides
 * whether that list is single- or multi-select by session type. Its adapter choice, row actions
 * and footer updates are pushed up to the parent dialog's confirm button. In single-select mode a
 * tap confirms at once and the confirm button is hidden. In multi-select mode taps only update
 * state and the count, and the user confirms with the button. It registers itself as its host's
 * listener while resumed.
 */
package com.brivitra.clinical.mar.hostcallbacks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.clinical.mar.BaseCartFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.SelectableMedListAdapter;
import com.brivitra.clinical.model.mar.MARSession;

/**
 * Fragment which displays list of pending admins for the supplied MARSession object
 */
public class PendingAdminsListFragment extends BaseCartFragment<PendingAdminsHost> {
    // Constants
    public static final String tag = PendingAdminsListFragment.class.getName();

    // Helpers
    // ///////////////////////

    /**
     * Whether these pending admins should be single-select
     */
    private boolean isSingleSelect(){
        // Feedings, Blood and Immunizations sessions allow one admin at a time; every other
        // session type allows several.
        switch (getSession().getSessionType()) {
            case Feedings:
            case Blood:
            case Immunizations:
                return true;
            default:
                return false;
        }
    }

    // BaseCartFragment Methods
    // //////////////////////////////

    @Override
    protected void setActionEnabled(boolean enabled){
        ((PendingAdminsDialog)getParentFragment()).setConfirmEnabled(enabled);
    }

    /**
     * Uses the same server version check as the dialog title to pick the empty-list message.
     */
    @Override
    protected int getEmptyMessageResId() {
        if (getEpicConnection().getServerInfo().versionIsAtLeast("8.2"))
        {
            return MarStrings.pendingAdminsEmptyMessage;
        }
        else
        {
            return MarStrings.pendingAdminsEmptyMessageLegacy;
        }
    }

    @Override
    protected SelectableMedListAdapter createAdapter(){
        // The adapter type follows isSingleSelect, so the session type must be available when the
        // adapter is created.
        if (isSingleSelect()) {
            return new SingleSelectAdminAdapter(getSession(), getInfrastructure(), getHaikuActivity(), listView, PendingAdminsListFragment.this);
        }
        else {
            return new MultiSelectAdminAdapter(getSession(), getInfrastructure(), getHaikuActivity(), listView, PendingAdminsListFragment.this);
        }
    }

    @Override
    protected void onItemAction(int position) {
        // Multi-select only refreshes state and redraws. Single-select calls setChecked, which in
        // SingleSelectAdminAdapter stores the choice and confirms straight away.
        if(!isSingleSelect()) {
            refreshState();
            invalidateListViews();
        }
        else{
            getAdapter().setChecked(position, true);
        }
    }

    /**
     * Passes the adapter's count to the dialog. For the multi-select adapter this counts child
     * rows, not groups.
     */
    @Override
    protected void updateFooter() {
        ((PendingAdminsDialog)getParentFragment()).
                updateConfirmCount(getAdapter().countSelected());
    }

    /**
     * Asks the adapter for the selected admins and returns them through the host.
     */
    public void confirmSelection(){
        // Disable the button to prevent double-tapping
        setActionEnabled(false);

        // Call host
        ((PendingAdminsHost)getFragmentHost()).returnSelectedAdmins(getAdapter().
                getSelectedAdmins());
    }

    @Override
    protected PendingAdminAdapter getAdapter() {
        return (PendingAdminAdapter)super.getAdapter();
    }

    protected void propagateConfirmVisible(boolean visible){
        ((PendingAdminsDialog)getParentFragment()).setConfirmVisible(visible);
    }

    // ICartFragment Methods
    // //////////////////////////////

    /**
     * Cancel the selection through the host
     *
     * @return Always true
     */
    @Override
    public boolean onBackPressed() {
        // Always cancels the whole selection; it never steps back within the list.
        getFragmentHost().cancelSelection();
        return true;
    }

    @Override
    public MARSession getSession() {
        return getFragmentHost().getSession();
    }

    // Fragment Life-cycle
    // /////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (null != root) {
            // The search panel isn't used for pending admins
            root.findViewById(MarIds.searchPanel).setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        getFragmentHost().setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.listView.invalidateViews();
        // The confirm button shows only in multi-select, since single-select confirms as soon as a
        // row is chosen.
        propagateConfirmVisible(!isSingleSelect());
        getFragmentHost().setListener(this);
    }
}
