/*
 * A patient row of the my-and-unassigned list (name and room; the cell's provider, attending and vitals lines are hidden); a tap opens the patient.
 */
package com.brivitra.clinical.trackboard.patients;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.common.TrackboardItem;
import com.brivitra.clinical.trackboard.common.listeners.RowClickListener;

public final class PatientViewHolder extends TrackboardItem {
    public PatientViewHolder(ViewGroup parent, RowClickListener rowClickListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.patientcell, parent, false), rowClickListener);
        itemView.findViewById(R.id.trtName).setVisibility(View.GONE);
        itemView.findViewById(R.id.attending).setVisibility(View.GONE);
        itemView.findViewById(R.id.vitals).setVisibility(View.GONE);
        itemView.setOnClickListener(this);
    }
}
