/*
 * Row holder of the unassigned-patients list: the patient's name and room, with the provider and
 * attending lines of the shared patient cell hidden; a tap on the row goes to the row listener.
 */
package com.brivitra.clinical.trackboard.detaillist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.common.TrackboardItem;
import com.brivitra.clinical.trackboard.common.listeners.RowClickListener;

public final class UnassignedRowHolder extends TrackboardItem {
    public UnassignedRowHolder(ViewGroup viewGroup, RowClickListener rowClickListener) {
        super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.patientcell, viewGroup, false), rowClickListener);
        itemView.findViewById(R.id.trtName).setVisibility(View.GONE);
        itemView.findViewById(R.id.attending).setVisibility(View.GONE);
        itemView.setOnClickListener(this);
    }
}
