/*
 * The adapter the patient list installs in its RecyclerView: a header row (the view fragment's
 * adapter gives its layout and fills it) at position 0, then the rows of the view fragment's patient
 * list adapter, so a patient at model index i is at adapter position i + 1. Model changes and
 * release go through to the wrapped adapter, and while shown its changes redraw this one.
 */
package com.brivitra.patientmanagement.patientlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientmanagement.patientlist.adapter.PatientListAdapter;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;

public class PatientListItemAdapter extends PatientRecyclerAdapter {

    private static final int HEADER_VIEW_TYPE = -1;

    private final PatientListAdapter adapter;
    private final Context context;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public PatientListItemAdapter(PatientListAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public PatientListModel getModel() {
        return adapter.getModel();
    }

    @Override
    public void setModel(PatientListModel model) {
        adapter.setModel(model);
    }

    @Override
    public void release() {
        adapter.release();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        adapter.registerAdapterDataObserver(observer);
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        adapter.unregisterAdapterDataObserver(observer);
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER_VIEW_TYPE : adapter.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW_TYPE) {
            View header = LayoutInflater.from(context).inflate(adapter.getLayoutId(), parent, false);
            return new RecyclerView.ViewHolder(header) { };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            adapter.bindHeader(holder.itemView);
        } else {
            adapter.onBindViewHolder(holder, position - 1);
            adapter.bindRowClick(holder, position - 1);
        }
    }
}
