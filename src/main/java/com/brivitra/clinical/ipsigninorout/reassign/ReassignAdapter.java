/*
 * The patient rows of the reassign screen, from the shared ReassignViewModel; with selection
 * enabled their checkboxes pick the patients to give a provider.
 */
package com.brivitra.clinical.ipsigninorout.reassign;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.ipsigninorout.LayoutResources;

/**
 * Acts as its own PatientSelectionListener, so a row's checkbox change goes straight into the
 * shared view model's row list; adapter positions are indices into getModels().
 */
public final class ReassignAdapter extends RecyclerView.Adapter<ReassignViewHolder> implements PatientSelectionListener {
    private final ReassignViewModel viewModel;
    private final boolean selectionEnabled;

    public ReassignAdapter(ReassignViewModel viewModel, boolean selectionEnabled) {
        this.viewModel = viewModel;
        this.selectionEnabled = selectionEnabled;
    }

    @NonNull
    @Override
    public ReassignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching (false), since RecyclerView attaches the row itself; each
        // holder gets this adapter to report selection changes.
        return new ReassignViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.reassign_patient_item, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull ReassignViewHolder holder, int position) {
        // Row and model share an index, and every row is told whether selection is enabled.
        holder.bind(position, viewModel.getModels().get(position), selectionEnabled);
    }

    @Override
    public int getItemCount() {
        // The count is read from the view model's list on each call rather than stored here.
        return viewModel.getModels().size();
    }

    @Override
    public void onSelectionChanged(int position, boolean selected) {
        // Only the row's selected flag changes; the selectedCount LiveData is not recomputed here.
        viewModel.setSelected(position, selected);
    }
}
