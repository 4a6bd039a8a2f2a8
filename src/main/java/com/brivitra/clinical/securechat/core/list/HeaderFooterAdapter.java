/*
 * A chat list's adapter whose header and footer views come and go (failed sends, the typing
 * row, the loading row, the purge notice); a view already shown is not added twice.
 */
package com.brivitra.clinical.securechat.core.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

public class HeaderFooterAdapter<M extends ListModelBase<T>, T> extends ListAdapter<T> {
    public HeaderFooterAdapter(LinearLayoutManager layoutManager, M model, ViewHolderFactory<T> factory) {
        super(layoutManager, model, factory);
    }

    public void addHeader(View view) {
        if (!containsView(view)) {
            addHeaderView(view);
        }
    }

    public void removeHeader(View view) {
        removeHeaderView(view);
    }

    public void addFooter(View view) {
        if (!containsView(view)) {
            addFooterView(view);
        }
    }

    public void removeFooter(View view) {
        removeFooterView(view);
    }
}
