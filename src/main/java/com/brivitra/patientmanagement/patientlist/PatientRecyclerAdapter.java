/*
 * What the patient list fragment needs of the adapter installed in its RecyclerView: the list
 * model it shows, swapping that model, and releasing the adapter when the list is dropped.
 */
package com.brivitra.patientmanagement.patientlist;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientmanagement.patientlist.model.PatientListModel;

public abstract class PatientRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract PatientListModel getModel();

    public abstract void setModel(PatientListModel model);

    public abstract void release();
}
