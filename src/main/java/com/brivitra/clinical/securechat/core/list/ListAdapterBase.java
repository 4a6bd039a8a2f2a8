/*
 * A RecyclerView adapter for a chat list model with header views above its items and footer views
 * below them. The model's listener: its item positions are shifted past the headers.
 */
package com.brivitra.clinical.securechat.core.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions run headers, then items, then footers. With 2 headers, 5 items and 1 footer,
 * positions 0–1 are headers, 2–6 are items 0–4, 7 is the footer, and getItemCount returns 8.
 */
public abstract class ListAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListModelBase.Listener {
    /**
     * Header and footer view types count down from -1000 (-1000, -1001, …). getListItemViewType
     * must therefore return values above -1000, or onCreateViewHolder would take an item type for
     * a fixed view.
     */
    private static final int FIXED_TYPE_BASE = -1000;

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * Every header or footer view ever shown stays in this list, even after it is removed. Keeping
     * them keeps each view's index, and so its view type, stable.
     */
    private final List<View> fixedViews = new ArrayList<>();

    protected abstract int getListItemCount();

    protected abstract RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindListViewHolder(RecyclerView.ViewHolder holder, int position);

    protected int getListItemViewType(int position) {
        return 0;
    }

    protected boolean containsView(View view) {
        return headers.contains(view) || footers.contains(view);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // A full refresh is used because adding a header shifts every item and footer position by
        // one.
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        // The adapter is notified only when the view was really present, so removing an unknown
        // view changes nothing.
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void removeFooterView(View view) {
        if (footers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    /**
     * Converts a model position to an adapter position: with 2 headers, item 3 is at position 5.
     */
    public void notifyListItemChanged(int position) {
        notifyItemChanged(position + headers.size());
    }

    @Override
    public int getItemCount() {
        return headers.size() + getListItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return fixedViewType(headers.get(position));
        }
        // For example, with 2 headers and 5 items, position 4 gives item 2 (a list row), and
        // position 7 gives 5, which is past the items, so it indexes footer 5 − 5 = 0.
        int item = position - headers.size();
        if (item < getListItemCount()) {
            return getListItemViewType(item);
        }
        return fixedViewType(footers.get(item - getListItemCount()));
    }

    // Each header or footer view keeps one view type, so a holder is never reused for another view.
    private int fixedViewType(View view) {
        if (!fixedViews.contains(view)) {
            fixedViews.add(view);
        }
        // The first fixed view gets -1000 and the third gets -1002. onCreateViewHolder reverses
        // this to find the view again.
        return FIXED_TYPE_BASE - fixedViews.indexOf(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This reverses fixedViewType: type -1002 gives index -1000 − (-1002) = 2 in fixedViews,
        // whose view the holder wraps as is.
        if (viewType <= FIXED_TYPE_BASE) {
            return new FixedViewHolder(fixedViews.get(FIXED_TYPE_BASE - viewType));
        }
        return onCreateListViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders already hold their view, so only item holders are bound, at
        // their model position.
        if (!(holder instanceof FixedViewHolder)) {
            onBindListViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public void onItemChanged(int position) {
        notifyListItemChanged(position);
    }

    @Override
    public void onItemRemoved(int position) {
        // Model positions are shifted past the headers so RecyclerView animates the right adapter
        // rows; the same shift applies to the range below.
        notifyItemRemoved(position + headers.size());
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
    }

    @Override
    public void onDataSetChanged() {
        notifyDataSetChanged();
    }

    private static final class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
        }
    }
}
