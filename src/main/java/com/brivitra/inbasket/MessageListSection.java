/*
 * One row of an in-basket message list: each folder's holder looks up its row's views once and
 * binds a message summary to them with the list's context (ListItemContext). The folder's adapter
 * creates its holders through a ViewHolderFactory.
 */
package com.brivitra.inbasket;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MessageListSection<T> extends RecyclerView.ViewHolder {

    public interface ViewHolderFactory<T> {
        MessageListSection<T> create(View itemView);
    }

    public MessageListSection(View itemView) {
        super(itemView);
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    public abstract void bind(T item, ListItemContext listContext);
}
