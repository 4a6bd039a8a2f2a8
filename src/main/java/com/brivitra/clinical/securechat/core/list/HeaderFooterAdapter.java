/*
 * A chat list's adapter whose header and footer views come and go (failed sends, the typing
 * row, the loading row, the purge notice); a view already shown is not added twice.
 */
package com.brivitra.clinical.securechat.core.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

public class HeaderFooterAdapter<M extends ListModelBase<T>, T> extends ListAdapter<T> {
    private final java.util.Set<View> shown = new java.util.HashSet<>();

    public HeaderFooterAdapter(LinearLayoutManager layoutManager, M model, ViewHolderFactory<T> factory) {
        super(layoutManager, model, factory);
    }

    public void addHeader(View view) {
        if (shown.add(view)) {
            addHeaderView(view);
        }
    }

    public void removeHeader(View view) {
        shown.remove(view);
        removeHeaderView(view);
    }

    public void addFooter(View view) {
        if (shown.add(view)) {
            addFooterView(view);
        }
    }

    public void removeFooter(View view) {
        shown.remove(view);
        removeFooterView(view);
    }
}
