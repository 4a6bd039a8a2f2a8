/*
 * The items behind a paged chat list: the model gives the count and each item by position, asks
 * for a page of items at a time while it has more to load, and tells its listener (the list's
 * adapter) which positions changed.
 */
package com.brivitra.clinical.securechat.core.list;

import java.io.Serializable;

public abstract class ListModelBase<T> implements Serializable {
    private static final int PAGE_SIZE = 20;

    public interface Listener {
        void onItemChanged(int position);

        void onItemRemoved(int position);

        void onItemRangeRemoved(int positionStart, int itemCount);

        void onDataSetChanged();
    }

    private transient Listener listener;
    private boolean hasMoreItems = true;

    public abstract int getItemCount();

    public abstract T getItem(int position);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected Listener getListener() {
        return listener;
    }

    protected int getPageSize() {
        return PAGE_SIZE;
    }

    /** The adapter listening to the model, when it is one. */
    public ListAdapterBase getAdapter() {
        return listener instanceof ListAdapterBase ? (ListAdapterBase) listener : null;
    }

    public int size() {
        return getItemCount();
    }

    /**
     * Whether to ask for the next page: more items remain and the last row shown (an adapter
     * position, one header above the items) is the last item.
     */
    public boolean shouldLoadMore(int lastVisiblePosition) {
        return hasMoreItems() && getItemCount() > 0 && lastVisiblePosition >= getItemCount();
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    protected void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }
}
