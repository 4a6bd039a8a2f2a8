/*
 * A row of a chat list that shows one item: bindItem remembers the item and lets the subclass
 * bind it; getBoundItem gives the item shown last.
 */
package com.brivitra.clinical.securechat.core.list;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ListItemViewHolder<T> extends RecyclerView.ViewHolder {
    private T boundItem;

    public ListItemViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void bind(T item);

    public final void bindItem(T item) {
        boundItem = item;
        bind(item);
    }

    public T getBoundItem() {
        return boundItem;
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
