/*
 * The rows of the preference lists: each section's title, then its entries by name. A tapped
 * entry goes to the listener.
 */
package com.brivitra.chargecapture.procedures;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.chargecapture.model.PrefListItem;
import com.brivitra.chargecapture.model.PrefListSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all sections in one flat row list, so a RecyclerView position is an index into rows and
 * the framework reads the rows through getItemCount, getItemViewType and onBindViewHolder.
 */
public class PrefListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives the PrefListItem of a tapped entry row; section title rows never call it.
     */
    public interface PrefListAdapterListener {
        void onItemClick(PrefListItem item);
    }

    private final PrefListAdapterListener listener;
    /** Each row: a section's title (a String) or an entry (a PrefListItem). */
    private final List<Object> rows = new ArrayList<>();

    public PrefListAdapter(PrefListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the rows from scratch: each section adds one title row, then one row per entry, so
     * two sections of three entries give 8 rows. A null title becomes an empty title row, and a
     * section with no items still gets its title. sections itself must not be null. Nothing here
     * notifies the RecyclerView, so it shows the new rows only once told of the change or when the
     * adapter is attached after this call.
     */
    public void setSections(PrefListSection[] sections) {
        rows.clear();
        for (PrefListSection section : sections) {
            rows.add(section.getTitle() != null ? section.getTitle() : "");
            for (PrefListItem item : section.getItems()) {
                rows.add(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks an entry row and 0 a title row; onCreateViewHolder bolds only type 0.
        return rows.get(position) instanceof PrefListItem ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row types use the platform's one-line list item, whose root is a TextView, which is
        // what makes this cast and the one in onBindViewHolder hold.
        TextView text = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        if (viewType == 0) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        TextView text = (TextView) holder.itemView;
        if (row instanceof PrefListItem) {
            PrefListItem item = (PrefListItem) row;
            text.setText(item.getName());
            // The lambda captures this row's item, and each bind replaces the listener, so a
            // recycled holder never reports the entry it showed before.
            text.setOnClickListener(v -> listener.onItemClick(item));
        } else {
            text.setText((String) row);
            // Title rows get no click listener.
            text.setOnClickListener(null);
        }
    }
}
