/*
 * The row of one patient in a patient list: its name, location and demographics, and the NFC tag
 * icon that PatientBindListener implementations show or hide.
 */
package com.brivitra.patientmanagement.patientlist.binding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientmanagement.ResourceIds;

public class PatientViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameText;
    public final TextView locationText;
    public final TextView detailsText;

    public PatientViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(ResourceIds.patientName);
        locationText = itemView.findViewById(ResourceIds.patientLocation);
        detailsText = itemView.findViewById(ResourceIds.patientDetails);
    }
}
