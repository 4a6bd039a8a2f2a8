/*
 * Multi-select adapter for pending admins, where selection is stored on group header rows and a
 * group's child rows are the rows up to the next header. Clicking a header, its checkbox or any
 * child toggles that group. Checking a group first unchecks any other selected group that shares
 * one of its order IDs and shows a toast when it does. The selected admins and the count are
 * produced by flattening each selected header into its child rows.
 */
package com.brivitra.clinical.mar.hostcallbacks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.mar.ListItem;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter which structures the administrations by order and adds selectability (with checkboxes) to the orders
 */
public class MultiSelectAdminAdapter extends PendingAdminAdapter {

    /**
     * Constructor
     */
    public MultiSelectAdminAdapter(MARSession session, DateFormatter formatter, HaikuActivity activity, AdapterView<?> listContainer, PendingAdminsListFragment listFrag) {
        super(session, formatter, activity, listContainer, listFrag);
    }

    // Helpers
    // //////////////////

    /**
     * Deselect other selected groups which contain any of the orders in the given group
     */
    private void deselectOtherAdmins(int orderPos){
        // Find the selected groups containing the orders of this group
        List<Integer> deselectPositions = new ArrayList<Integer>();
        // Each child's order ID is looked up among the currently selected groups. orderPos is not
        // selected yet, because setChecked only calls this before storing, and the != check
        // excludes it anyway.
        for(int pos : getGroupPositions(orderPos)){
            ListItem item = (ListItem) getItem(pos);
            int groupPos = findGroupForOrderId(item.getOrderID());
            if(groupPos != -1 && groupPos != orderPos) {
                deselectPositions.add(groupPos);
            }
        }

        // Deselect the positions
        for(int pos : deselectPositions){
            this.setChecked(pos, false);
        }

        // Notify of deselection
        int deselectCount = deselectPositions.size();
        // The toast shows only when at least one other group was unchecked.
        if(deselectCount > 0){
            Context context = getContext();
            String message = context.getString(MarStrings.otherAdminsDeselectedMessage);
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Find the checkbox-selectable index
     *
     * @param pos The position to retrieve the selectable index for
     *
     * @return The selectable index
     */
    private int findSelectableIndex(int pos) {
        if(isHeaderPosition(pos)){
            return pos;
        }
        // Walks back to the nearest header. Example: with headers at 0 and 3, position 5 gives 3.
        // The walk stops at 0 whether or not 0 is a header.
        while(pos > 0 && !isHeaderPosition(pos)){
            --pos;
        }
        return pos;
    }

    /**
     * Get the selected grouping index containing an order ID
     *
     * @param orderId The order whose ID should be looked up
     *
     * @return The index corresponding to the given order ID, or -1 if none
     */
    private int findGroupForOrderId(String orderId) {
        // Returns the first selected group with a child that has this order ID; children with a
        // null order ID never match.
        for (int groupPos : getSelectedPositions()) {
            for(int childPos : getGroupPositions(groupPos)) {
                if(((ListItem) getItem(childPos)).getOrderID() != null
                        && ((ListItem) getItem(childPos)).getOrderID().equals(orderId)){
                    return groupPos;
                }
            }
        }
        return -1;
    }

    /**
     * Get the positions of group-based indices
     *
     * @param position Position to retrieve group positions for
     *
     * @return The positions of items in a group, or an empty list
     */
    private List<Integer> getGroupPositions(int position){
        if(!isHeaderPosition(position)){
            // A child position is redirected to its header, so every result describes a whole
            // group.
            return getGroupPositions(findSelectableIndex(position));
        }

        // Get all items between the next group index and this one
        ArrayList<Integer> positions = new ArrayList<Integer>();
        int pos = position + 1;
        // Example: with headers at 0 and 3 and a count of 6, position 0 gives [1, 2] and position
        // 3 gives [4, 5].
        while(pos < getCount() && !isHeaderPosition(pos)){
            positions.add(pos);
            pos += 1;
        }
        return positions;
    }

    // SelectableMedListAdapter Implementation
    // ///////////////////////////////////////////

    @Override
    public int countSelected(){
        // Counts the flattened child rows, so one group with two children counts as 2.
        return getSelectablePositions().size();
    }

    /**
     * Set whether there is a checkbox selection at a given position
     *
     * @param position The position to check
     * @param checked Whether the item should be checked
     */
    @Override
    public void setChecked(int position, boolean checked){
        // Conflicting groups are cleared only when a group goes from unchecked to checked;
        // re-checking or unchecking skips that step.
        if(!isSelected(position) && checked){
            deselectOtherAdmins(position);
        }
        storeSelection(position, checked);
    }

    /**
     * Get selected positions, flattened from groups
     */
    @Override
    protected List<Integer> getSelectablePositions(){
        // Example: with headers at 0 and 3, where only 3 is selected and the count is 6, the
        // result is [4, 5].
        List<Integer> selectable = new ArrayList<Integer>();
        List<Integer> selectedPositions = getSelectedPositions();
        for(int pos : selectedPositions){
            selectable.addAll(getGroupPositions(pos));
        }
        return  selectable;
    }

    /**
     * Post-process a click in the table
     *
     * @param position The row which was clicked
     */
    public void onRowClicked(int position){
        listFragment.onItemSelected(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only header rows show a checkbox. Clicks on the row and on the checkbox share one
        // listener, so both toggle the same group.
        if(isHeaderPosition(position)) {
            final CheckBox checkBox = view.findViewById(MarIds.selectionCheckBox);
            checkBox.setChecked(isSelected(position));
            checkBox.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(position);
                    // Sets the checkbox from the stored state after toggling, so it shows the
                    // group's selection.
                    checkBox.setChecked(isSelected(position));
                    onRowClicked(position);
                }
            };
            view.setOnClickListener(onClickListener);
            checkBox.setOnClickListener(onClickListener);
        }
        else{
            view.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A child row click toggles its group's header, not the child itself.
                    int parentPos = findSelectableIndex(position);
                    toggleSelection(parentPos);
                    onRowClicked(position);
                }
            });
        }
        return view;
    }
}
