/*
 * A RecyclerView adapter over a sorted map of sections: each non-empty section shows a header row
 * followed by its items, in the map's key order. Subclasses create and bind the header and item
 * holders and name each section and item; an item's ID comes from its section's and its own key.
 * Taps are reported to the listener the subclass reaches through getListener.
 */
package com.brivitra.clinical.solberen.view.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.solberen.view.ResultSectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;

public abstract class BaseSectionAdapter<K, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_VIEW_TYPE = 0;

    private final SortedMap<K, List<? extends T>> entries;
    private final ResultSectionListener<K, ? super T> listener;
    private final List<K> rowKeys = new ArrayList<>();
    private final List<T> rowItems = new ArrayList<>();
    /** The sections in the order they first showed: an item row's view type is its section's place here. */
    private final List<K> viewTypeKeys = new ArrayList<>();

    protected BaseSectionAdapter(SortedMap<K, List<? extends T>> entries, ResultSectionListener<K, ? super T> listener) {
        this.entries = entries;
        this.listener = listener;
        setHasStableIds(true);
        buildRows();
    }

    protected abstract RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent);

    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, K listType);

    protected abstract void bindSectionHolder(RecyclerView.ViewHolder holder, K listType);

    protected abstract void bindItemHolder(RecyclerView.ViewHolder holder, K listType, T item);

    protected abstract String getSectionKey(K listType);

    protected abstract String getItemKey(K listType, T item);

    @SuppressWarnings("rawtypes")
    protected ResultSectionListener getListener() {
        return listener;
    }

    /**
     * Replaces the items of one section; an empty or null list hides the section.
     */
    public void setItems(K listType, List<? extends T> items) {
        entries.put(listType, items != null ? items : Collections.<T>emptyList());
        buildRows();
        notifyDataSetChanged();
    }

    public List<? extends T> getItems(K listType) {
        return entries.get(listType);
    }

    private void buildRows() {
        rowKeys.clear();
        rowItems.clear();
        for (SortedMap.Entry<K, List<? extends T>> entry : entries.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            if (!viewTypeKeys.contains(entry.getKey())) {
                viewTypeKeys.add(entry.getKey());
            }
            rowKeys.add(entry.getKey());
            rowItems.add(null);
            for (T item : entry.getValue()) {
                rowKeys.add(entry.getKey());
                rowItems.add(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rowKeys.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Item rows carry their section's place, which a section added later does not shift, so
        // the holder is made for it.
        return rowItems.get(position) == null ? HEADER_VIEW_TYPE : 1 + viewTypeKeys.indexOf(rowKeys.get(position));
    }

    @Override
    public long getItemId(int position) {
        K key = rowKeys.get(position);
        T item = rowItems.get(position);
        return (getSectionKey(key) + (item == null ? "" : "/" + getItemKey(key, item))).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW_TYPE) {
            return createHeaderHolder(parent);
        }
        return createItemHolder(parent, viewTypeKeys.get(viewType - 1));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = rowItems.get(position);
        if (item == null) {
            bindSectionHolder(holder, rowKeys.get(position));
        } else {
            bindItemHolder(holder, rowKeys.get(position), item);
        }
    }
}
