/*
 * Wraps a list adapter with an optional header row above its rows and an optional footer row below
 * them. The wrapped adapter's changes are passed on with their positions moved past the header;
 * the footer can be hidden and shown again.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the wrapped adapter's rows after an optional header view and before an optional footer
 * view, mapping each list position to the inner adapter by subtracting the header's one-row
 * offset. The inner adapter's change events are forwarded with that same offset, so the list
 * animates them at the right rows. Header and footer get reserved view types and are never bound;
 * every other type goes to the inner adapter.
 */
public class HeaderFooterAdapter<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The inner adapter's view types must differ from these two values, or its rows would be taken
     * for the header or the footer.
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE + 1;

    private final A inner;
    private final View header;
    private final View footer;
    private boolean footerVisible = true;

    public HeaderFooterAdapter(@NonNull A adapter, View header, View footer) {
        this.inner = adapter;
        this.header = header;
        this.footer = footer;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { notifyDataSetChanged(); }
            @Override public void onItemRangeChanged(int start, int count) { notifyItemRangeChanged(start + headerCount(), count); }
            @Override public void onItemRangeInserted(int start, int count) { notifyItemRangeInserted(start + headerCount(), count); }
            @Override public void onItemRangeRemoved(int start, int count) { notifyItemRangeRemoved(start + headerCount(), count); }
            // A move is not mapped position by position; the whole list is refreshed instead.
            @Override public void onItemRangeMoved(int from, int to, int count) { notifyDataSetChanged(); }
        });
    }

    private int headerCount() {
        return header == null ? 0 : 1;
    }

    private boolean hasFooter() {
        // footerVisible starts true, so a footer view that is given shows until it is hidden;
        // without a footer view the flag changes nothing.
        return footer != null && footerVisible;
    }

    public boolean isFooterVisible() {
        return hasFooter();
    }

    public void setFooterVisible(boolean visible) {
        // A refresh happens only when the visibility really changes.
        if (visible != footerVisible) {
            footerVisible = visible;
            notifyDataSetChanged();
        }
    }

    @Override public int getItemCount() {
        return headerCount() + inner.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override public int getItemViewType(int position) {
        if (position < headerCount()) {
            return HEADER_TYPE;
        }
        int index = position - headerCount();
        // Example: with a header and 3 inner rows, position 0 is the header, positions 1 to 3 map
        // to inner rows 0 to 2, and position 4 is the footer.
        return index < inner.getItemCount() ? inner.getItemViewType(index) : FOOTER_TYPE;
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE || viewType == FOOTER_TYPE) {
            View view = viewType == HEADER_TYPE ? header : footer;
            // The same header or footer view is wrapped each time a holder is made, and a view can
            // have only one parent, so it is first detached from any earlier one.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new RecyclerView.ViewHolder(view) { };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type != HEADER_TYPE && type != FOOTER_TYPE) {
            // Inner rows are bound at their position minus the header offset.
            inner.onBindViewHolder(holder, position - headerCount());
        }
    }
}
