/*
 * Single-select adapter for pending admins. It tracks one highlighted child row in
 * selectedPosition, which starts at -1 and is never a header, because a header position moves to
 * the row below it. Tapping a header toggles the row after it. setChecked stores the row and
 * confirms through the list fragment at once. When nothing is stored, selectedPosition is returned
 * as the selection, so a preset highlight still counts as selected.
 */
package com.brivitra.clinical.mar.hostcallbacks;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.mar.AdminReferenceFragments;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.PendingAdmin;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import app.core.environment.AppEnvironment;
import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectAdminAdapter extends PendingAdminAdapter {
    // Members
    // ////////////////////
    private int selectedPosition = -1;

    // Constructor
    // //////////////////
    public SingleSelectAdminAdapter(MARSession session, DateFormatter formatter, HaikuActivity activity, AdapterView<?> listContainer, PendingAdminsListFragment listFrag) {
        super(session, formatter, activity, listContainer, listFrag);
    }

    private void setSelectedPosition(int position){
        // Example: a header at 4 stores 5, while a child at 6 stores 6.
        selectedPosition = isHeaderPosition(position) ? position + 1 : position;
        notifyDataSetChanged();
    }

    private void onSingleRowClicked(int position, View view){
        // A header tap acts on the first row of its group, one position below.
        toggleSelection(position + 1);
    }

    // SelectableMedListAdapter methods
    @Override
    protected List<Integer> getSelectedPositions(){
        List<Integer> positions = super.getSelectedPositions();
        // Stored selections take priority. Only when none exist is selectedPosition added, and
        // that value can be -1 before anything is set.
        if (positions.isEmpty()){
            positions.add(selectedPosition);
        }
        return positions;
    }

    @Override
    public void selectForPendingAdmins(List<? extends PendingAdmin> admins){
        // More than one admin throws only in debug builds; otherwise only the first match is used.
        if (admins.size() > 1 && AppEnvironment.getInstance().isDebug()){
            throw new IllegalArgumentException("PendingSingleSelectListAdapter#setSelectedAdmins - there should only be one admin to select");
        }

        // Select the row of the first matching pending admin
        ArrayList<Integer> indices = matchPendingAdmins(admins);
        if (indices.size() > 0){
            int pos = getFlatPosition(indices.get(0));
            // A negative flat position is ignored, so the current highlight stays.
            if(pos >= 0) {
                setSelectedPosition(pos);
            }
        }
    }

    @Override
    public void setChecked(int position, boolean checked){
        // Always stored as selected, then confirmed right away
        storeSelection(position, true);
        listFragment.confirmSelection();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if(isHeaderPosition(position)) {
            view.setOnClickListener( v -> {
                onSingleRowClicked(position, v);
            });
        }
        else{
            // Only child rows are highlighted, and only the one matching selectedPosition. The
            // others are reset to the normal background so that recycled views do not keep an old
            // highlight.
            if (position == selectedPosition){
                view.setBackground(new ColorDrawable(ColorUtils.getColor(getContext(), ColorRes.selectedRowHighlight)));
            }
            else {
                view.setBackgroundResource(AdminReferenceFragments.rowBackground);
            }
        }
        return view;
    }
}
