/*
 * Makes the rows of a chat list: the layout of a view type and the holder over an inflated one.
 */
package com.brivitra.clinical.securechat.core.list;

import android.view.View;

public interface ViewHolderFactory<T> {
    ListItemViewHolder<T> createViewHolder(View view, int viewType);

    int getLayoutId(int viewType);
}
