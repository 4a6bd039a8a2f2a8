/*
 * Rows of records: each row shows its record's title, and a tap hands the record and its row to
 * the SelectionListener. Subclasses make their own rows on RecordViewHolder (createItemViewHolder)
 * and bind more on top of bindItem; a row's holder keeps the record it shows.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.core.SearchableItem;

import java.util.List;

/**
 * The list given to the constructor is kept as the same object, not copied. Changes to it show
 * only after the caller notifies the adapter.
 */
public class RecordListAdapter<T extends SearchableItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface SelectionListener<T> {
        void onRecordSelected(T record, int position);
    }

    /** The view type of a record row. */
    protected static final int RECORD_VIEW_TYPE = 1;

    protected final Context context;
    protected final List<T> items;
    protected final SelectionListener<T> listener;

    public RecordListAdapter(Context context, List<T> items, SelectionListener<T> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has this one type. onCreateViewHolder ignores the type anyway and always
        // calls createItemViewHolder.
        return RECORD_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent);
    }

    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        // Uses the platform's single-line list row, whose android.R.id.text1 becomes the title
        // view.
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder must be a RecordViewHolder, so a subclass's createItemViewHolder has to
        // return one or this cast fails.
        bindItem((RecordViewHolder) holder, getItem(position), position);
    }

    protected void bindItem(RecordViewHolder holder, T item, int position) {
        // The item is stored on the holder so that a tap reports the item the row shows now. A
        // null item leaves the title empty and makes taps do nothing.
        holder.item = item;
        // A row layout without android.R.id.text1 has no title view, and then only the item is
        // stored.
        if (holder.titleView != null) {
            holder.titleView.setText(item != null ? item.getSearchableItemTitle() : "");
        }
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public T item;
        final TextView titleView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // getLayoutPosition is the row's place in the current layout, which can
                        // differ from the adapter position while updates are still pending.
                        listener.onRecordSelected(item, getLayoutPosition());
                    }
                }
            });
        }
    }
}
