/*
 * The items behind a paged chat list: the model gives the count and each item by position, asks
 * for a page of items at a time while it has more to load, and tells its listener (the list's
 * adapter) which positions changed.
 */
package com.brivitra.clinical.securechat.core.list;

public abstract class ListModelBase<T> {
    private static final int PAGE_SIZE = 20;

    public interface Listener {
        void onItemChanged(int position);

        void onItemRemoved(int position);

        void onItemRangeRemoved(int positionStart, int itemCount);

        void onDataSetChanged();
    }

    private Listener listener;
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

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    protected void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }
}
