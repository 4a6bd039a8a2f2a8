/*
 * The schedule list's adapter: holds the cells the schedule fragment hands it, makes each row's
 * binding from its CellType and binds the cell to it. Interval headers are the sticky rows, and a
 * cell's stable id comes from its unique key.
 */
package com.brivitra.clinical.brain;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.brain.viewmodel.CellBinding;
import com.brivitra.clinical.brain.viewmodel.CellType;
import com.brivitra.clinical.brain.viewmodel.CellViewModel;
import com.brivitra.haiku.android.infrastructure.stickyheaders.HeaderAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for a sticky-header list: it decides which rows are headers, maps each row to a view
 * type and binds the matching cell binding.
 */
public final class CellAdapter extends HeaderAdapter<CellAdapter.CellViewHolder> {
    /**
     * Starts as an empty list, so the adapter reports zero rows until setItems is called.
     */
    private List<CellViewModel> currentItems = Collections.emptyList();

    public List<CellViewModel> getCurrentItems() {
        return currentItems;
    }

    /**
     * Keeps the caller's list as it is, without copying it. Changing that list later alters the
     * rows without any change notice, so a new list should be passed in instead.
     */
    public void setItems(List<CellViewModel> items) {
        currentItems = items;
        // Tells the list that every row may have changed, so all visible rows are bound again.
        notifyDataSetChanged();
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // Only IntervalHeader cells count as headers. The position must be in range, or the list
        // lookup throws.
        return currentItems.get(position).getCellType() == CellType.IntervalHeader;
    }

    @Override
    public int getItemCount() {
        return currentItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the CellType's ordinal, and onCreateViewHolder turns it back into a
        // type, so both sides depend on the same enum order.
        return currentItems.get(position).getCellType().ordinal();
    }

    @Override
    public long getItemId(int position) {
        // Uses the unique key's hashCode, an int that is widened to long.
        return currentItems.get(position).getUniqueKey().hashCode();
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Builds the binding for the type that the ordinal names and inflates it into the parent's
        // context.
        return new CellViewHolder(CellType.Companion.createForOrdinal(viewType, LayoutInflater.from(parent.getContext()), parent));
    }

    /**
     * The cast cannot be checked at runtime because of erasure. The holder was created for the
     * same position's view type, so its binding matches that cell's type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
        ((CellBinding<CellViewModel>) holder.binding).bind(currentItems.get(position));
    }

    /**
     * Holds the binding so that onBindViewHolder can reach it when the holder is reused.
     */
    static final class CellViewHolder extends RecyclerView.ViewHolder {
        final CellBinding<? extends CellViewModel> binding;

        CellViewHolder(CellBinding<? extends CellViewModel> binding) {
            // The binding's view becomes the holder's item view.
            super(binding.getView());
            this.binding = binding;
        }
    }
}
