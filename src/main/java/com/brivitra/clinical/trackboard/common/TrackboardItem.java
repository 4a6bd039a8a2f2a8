/*
 * A row of a track board list: shows the patient's name and room, marks a selected row, and hands
 * a tap on the row to the row click listener with the row's position.
 */
package com.brivitra.clinical.trackboard.common;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.common.listeners.RowClickListener;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;

public class TrackboardItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final RowClickListener rowClickListener;

    public TrackboardItem(View itemView, RowClickListener rowClickListener) {
        super(itemView);
        this.rowClickListener = rowClickListener;
    }

    public void bindPatient(EDTrackboardPatient patient, boolean selected, boolean highlighted) {
        TextView name = itemView.findViewById(R.id.trackboardPatientName);
        if (name != null) {
            name.setText(patient.getPatientName());
        }
        TextView room = itemView.findViewById(R.id.roomBed);
        if (room != null) {
            room.setText(patient.getRoomBed());
        }
        itemView.setSelected(selected);
        itemView.setActivated(highlighted);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (rowClickListener != null && position != RecyclerView.NO_POSITION) {
            rowClickListener.onRowClick(position);
        }
    }
}
