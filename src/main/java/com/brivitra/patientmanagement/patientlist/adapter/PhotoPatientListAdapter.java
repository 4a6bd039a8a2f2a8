/*
 * The quick-task list adapter: each row also shows the patient's photo, asked of the listener
 * (which downloads and caches it), and the time the patient's next task is due.
 */
package com.brivitra.patientmanagement.patientlist.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.ResourceIds;
import com.brivitra.patientmanagement.patientlist.binding.PatientViewHolder;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;

public class PhotoPatientListAdapter extends SimplePatientListAdapter {

    public interface PhotoPatientListAdapterListener extends PatientListAdapterListener {
        /**
         * The photo of the patient with this id, or null while there is none (yet).
         */
        Bitmap getPatientPhoto(String patientId);
    }

    private final DateFormatter dateFormatter;

    public PhotoPatientListAdapter(PhotoPatientListAdapterListener listener, PatientListModel node, DateFormatter dateFormatter, boolean selectable) {
        super(listener, node, selectable, OpenPatientSource.PatientList);
        this.dateFormatter = dateFormatter;
    }

    /**
     * The row of the patient whose photo changed, or -1.
     */
    public int getPhotoPositionForPatient(String patientId) {
        return getPositionForPatient(patientId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PLPatient patient = getNode().getPatients().get(position);
        ImageView photo = holder.itemView.findViewById(ResourceIds.patientPhoto);
        Bitmap bitmap = getAdapterListener() != null ? ((PhotoPatientListAdapterListener) getAdapterListener()).getPatientPhoto(patient.getID()) : null;
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
        } else {
            photo.setImageDrawable(null);
        }
        if (patient.getTimeNextDue() != null) {
            ((PatientViewHolder) holder).detailsText.setText(dateFormatter.formatTime(patient.getTimeNextDue()));
        }
    }
}
