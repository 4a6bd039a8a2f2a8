/*
 * Adds checkbox selection to the MAR item list. Selection is a map from flat list position to a
 * flag; it is filled by taps, by order ids or by pending admins, and read back for counting,
 * scrolling and checkbox state. Flat positions count each section header as one row, so a section
 * number becomes the flat position of its header by summing the items and header of every earlier
 * section. Subclasses decide when selection mode is on; outside that mode the checkboxes are
 * hidden.
 */
package com.brivitra.clinical.mar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.brivitra.clinical.mar.medlist.MarItemAdapter;
import com.brivitra.clinical.model.mar.ListItem;
import com.brivitra.clinical.model.mar.ListSection;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MedList;
import com.brivitra.clinical.model.mar.PendingAdmin;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SelectableMedListAdapter extends MarItemAdapter {

    /**
     * Keys are flat list positions, headers included; a false value and a missing key both mean
     * not selected.
     */
    private HashMap<Integer, Boolean> selectedItems = new HashMap<Integer, Boolean>();
    private AdapterView<?> listView;

    protected SelectableMedListAdapter(MedList medList, MARSession session, DateFormatter localeSettings,
            HaikuActivity context, AdapterView<?> listView) {
        super(medList, session, localeSettings, context);
        this.listView = listView;
    }

    protected abstract boolean isSelectionMode();

    /**
     * Sorts the fresh list built by getSelectedPositions, so the map itself is not reordered.
     */
    private List<Integer> getSortedSelectedPositions() {
        List<Integer> selectedPositions = getSelectedPositions();
        Collections.sort(selectedPositions);
        return selectedPositions;
    }

    /**
     * Counts only true values; positions toggled back to false stay in the map but are not
     * counted.
     */
    public int countSelected() {
        int count = 0;
        for (Boolean selected : selectedItems.values()) {
            if (selected) {
                count++;
            }
        }

        return count;
    }

    protected List<Integer> getSelectedPositions() {
        List<Integer> selectedPositions = new ArrayList<Integer>();

        for (Map.Entry<Integer, Boolean> entry : selectedItems.entrySet()) {
            // The null check avoids unboxing a null flag.
            if (entry.getValue() != null && entry.getValue()) {
                selectedPositions.add(entry.getKey());
            }
        }

        return selectedPositions;
    }

    protected boolean isSelected(int position) {
        Boolean selected = selectedItems.get(position);

        if (selected == null) {
            return false;
        }

        return selected;
    }

    /**
     * Scrolls to the lowest selected position; nothing happens when nothing is selected.
     */
    public void scrollToFirstSelected() {

        // Collection has been sorted for easy access
        List<Integer> sorted = getSortedSelectedPositions();

        if (!sorted.isEmpty()) {
            int position = sorted.get(0);
            listView.setSelection(position);
        }

    }

    /**
     * Each order id toggles its position rather than setting it, so an id that was already
     * selected, or one listed twice, ends up deselected.
     */
    public void selectByOrderIds(ArrayList<String> orderIds) {
        for (String orderId : orderIds) {
            toggleSelection(findPositionForOrder(orderId));
        }
    }

    /**
     * Selects the header row of each section holding a matching admin; a section number past the
     * last section maps to -1 and is skipped.
     */
    public void selectForPendingAdmins(List<? extends PendingAdmin> pendingAdmins) {
        for (int position : matchPendingAdmins(pendingAdmins)) {
            int flatPosition = getFlatPosition(position);
            if (flatPosition >= 0) {
                setSelected(flatPosition, true);
            }
        }
    }

    public void setSelected(int position, boolean selected) {
        storeSelection(position, selected);
    }

    public void toggleSelection(int position) {

        boolean oldSelected = isSelected(position);

        setSelected(position, !oldSelected);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View view = super.getView(position, convertView, parent);

        // Header rows get no checkbox or click handling and are returned as the parent built them.
        if (isHeaderPosition(position)) {
            return view;
        }

        final CheckBox checkBox = (CheckBox) view.findViewById(MarIds.CHECKBOX);

        if (isSelectionMode()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isSelected(position));

            // One listener serves both the checkbox and the whole row, so a tap on either flips
            // the stored flag and the checkbox together. It then forwards the tap to the list's
            // item click listener with an id of 0.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean wasSelected = isSelected(position);

                    setSelected(position, !wasSelected);
                    checkBox.setChecked(!wasSelected);

                    if (listView.getOnItemClickListener() != null) {
                        listView.getOnItemClickListener().onItemClick(listView, view, position, 0);
                    }
                }
            };

            checkBox.setOnClickListener(onClickListener);
            view.setOnClickListener(onClickListener);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // The detail, extra, footer and badge areas are always hidden in this list, in either
        // mode.
        view.findViewById(MarIds.ITEM_DETAIL).setVisibility(View.GONE);
        view.findViewById(MarIds.ITEM_EXTRA).setVisibility(View.GONE);
        view.findViewById(MarIds.ITEM_FOOTER).setVisibility(View.GONE);
        view.findViewById(MarIds.ITEM_BADGE).setVisibility(View.GONE);

        return view;
    }

    protected void storeSelection(int position, boolean selected) {
        selectedItems.put(position, selected);
    }

    protected void clearSelection() {
        // Replaces the map instead of clearing it; views already shown are not refreshed here.
        selectedItems = new HashMap<Integer, Boolean>();
    }

    /**
     * Gives the flat position of a section's header. With sections of 3, 2 and 4 items, section 1
     * maps to 3 + 1 = 4 and section 2 maps to 4 + 2 + 1 = 7. A number at or past the section count
     * returns -1.
     */
    protected int getFlatPosition(int sectionNumber) {

        if (sectionNumber >= getMedList().getSections().size()) {
            return -1;
        }

        int allPos = 0;

        for (int i = 0; i < sectionNumber; i++) {
            allPos += ((ListSection) getMedList().getSections().get(i)).getItems().size() + 1;
        }

        return allPos;
    }

    /**
     * Returns a list of section numbers where these admins were found
     */
    protected ArrayList<Integer> matchPendingAdmins(List<? extends PendingAdmin> pendingAdmins) {
        ArrayList<Integer> matchedSections = new ArrayList<Integer>();

        // A working copy lets each pending admin be used up once, so one admin cannot match in two
        // sections.
        List<?> objectsToMatch = new ArrayList<Object>(pendingAdmins);
        for (int sectionPosition = 0; sectionPosition < getMedList().getSections().size(); sectionPosition++) {
            ListSection section = (ListSection) getMedList().getSections().get(sectionPosition);
            // The labelled break leaves a section at its first match, so each section is reported
            // at most once and in section order.
            sectionloop: for (ListItem item : section.getItems()) {
                for (int objectPosition = 0; objectPosition < objectsToMatch.size(); objectPosition++) {
                    PendingAdmin pendingAdmin = (PendingAdmin) objectsToMatch.get(objectPosition);
                    // A match needs both the order id and the admin line to be equal.
                    if (item.getOrderID().equals(pendingAdmin.getOrderId())
                            && item.getAdminLine().equals(pendingAdmin.getLine())
                            && !matchedSections.contains(sectionPosition)) {
                        matchedSections.add(sectionPosition);
                        objectsToMatch.remove(objectPosition);
                        break sectionloop; // go to next section
                    }
                }
            }
        }

        return matchedSections;
    }
}
