/*
 * Adapter of a track board list: holds the shown patients (one row each, with stable ids from the
 * patient), formats dates with the user's formatter, and hands a tapped row to the registered row
 * click listener (at first the one the subclass gives). A swipe action on a row does nothing here.
 */
package com.brivitra.clinical.trackboard.common;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.trackboard.common.listeners.RowActionListener;
import com.brivitra.clinical.trackboard.common.listeners.RowClickListener;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListDataProvider<T extends TrackboardItem> extends RecyclerView.Adapter<T> implements RowActionListener {
    private final DateFormatter localizer;
    private RowClickListener rowClickListener;
    protected final List<EDTrackboardPatient> patients = new ArrayList<>();

    protected ListDataProvider(DateFormatter localizer, RowClickListener rowClickListener) {
        this.localizer = localizer;
        this.rowClickListener = rowClickListener;
    }

    public abstract T createRowHolder(ViewGroup viewGroup, int viewType);

    public abstract void refreshAdapter();

    public DateFormatter getLocalizer() {
        return localizer;
    }

    public void setRowClickListener(RowClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    public void setPatients(List<EDTrackboardPatient> loaded) {
        patients.clear();
        patients.addAll(loaded);
        refreshAdapter();
    }

    public int getPatientCount() {
        return patients.size();
    }

    /** The patient of the row at the position, or null for a row that shows none. */
    public EDTrackboardPatient getPatient(int position) {
        return position >= 0 && position < patients.size() ? patients.get(position) : null;
    }

    protected void notifyRefresh(RecyclerView.Adapter<?> adapter) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public T onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createRowHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        holder.bindPatient(getPatient(position), false, false);
    }

    @Override
    public int getItemCount() {
        return patients.size();
    }

    @Override
    public long getItemId(int position) {
        EDTrackboardPatient patient = getPatient(position);
        return patient != null ? patient.hashCode() : -position - 1;
    }

    @Override
    public void onRowClick(int position) {
        if (rowClickListener != null) {
            rowClickListener.onRowClick(position);
        }
    }

    @Override
    public void onRowAction(int position) {
    }
}
