/*
 * Base adapter for the pending-admin list. It wraps the session in a PendingSessionList and turns
 * selected rows back into PendingAdmin objects. Subclasses decide which positions count as
 * selected by overriding getSelectablePositions. Every row is reported as enabled and the base
 * selection mode is off.
 */
package com.brivitra.clinical.mar.hostcallbacks;

import android.widget.AdapterView;

import com.brivitra.clinical.mar.SelectableMedListAdapter;
import com.brivitra.clinical.model.mar.ListItem;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.PendingAdmin;
import com.brivitra.clinical.model.mar.PendingSessionList;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for pending administrations in hosted content
 */
public abstract class PendingAdminAdapter extends SelectableMedListAdapter {
    // Members
    // ////////////////////////
    protected PendingAdminsListFragment listFragment;

    // Constructor
    // //////////////////////////

    public PendingAdminAdapter(MARSession session, DateFormatter formatter, HaikuActivity activity, AdapterView<?> listContainer, PendingAdminsListFragment listFrag){
        // The session is wrapped in a PendingSessionList, and getSelectedAdmins later casts
        // getSessionList back to that type to look admins up.
        super(new PendingSessionList(session), session, formatter, activity, listContainer);

        this.listFragment = listFrag;
    }

    /**
     * Selects or clears the row at the position, as the subclass's selection allows.
     */
    public abstract void setChecked(int position, boolean checked);

    /**
     * Get the positions of the pending admins in this adapter
     */
    protected List<Integer> getSelectablePositions(){
        // Positions are selectable if they have been selected
       return getSelectedPositions();
    }

    /**
     * Get any selected pending admins
     */
    public ArrayList<PendingAdmin> getSelectedAdmins(){
        ArrayList<PendingAdmin> admins = new ArrayList<PendingAdmin>();
        // Iterates the subclass's positions. Group headers carry no admin, so they are skipped.
        for(int pos : getSelectablePositions()){
            if(!this.isHeaderPosition(pos)) {
                ListItem item = (ListItem) getItem(pos);
                // Each row is matched to its admin by the pair of order ID and admin time.
                PendingAdmin findAdmin = ((PendingSessionList) getMedList()).findPendingAdmin(item.getOrderID(), item.getAdminTime());
                admins.add(findAdmin);
            }
        }
        return admins;
    }

    /**
     * Whether selection is enabled
     */
    @Override
    protected boolean isSelectionMode() {
        // Returns false for every row; the subclasses manage selection themselves through
        // storeSelection and their own click handlers.
        return false;
    }

    /**
     * Get whether any action can be performed in this list
     */
    @Override
    public boolean areAllItemsEnabled(){
        // Reports every row, headers included, as enabled so that all of them receive clicks.
        return true;
    }

    /**
     * Whether to enable the item at the specified position
     */
    @Override
    public boolean isEnabled(int position){
        return true;
    }
}
