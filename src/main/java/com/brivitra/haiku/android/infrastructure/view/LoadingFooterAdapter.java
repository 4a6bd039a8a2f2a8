/*
 * A list adapter with a "loading more" footer row below the wrapped adapter's rows; the list shows
 * the footer while more rows can be loaded.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LoadingFooterAdapter<A extends RecyclerView.Adapter> extends HeaderFooterAdapter<A> {

    public LoadingFooterAdapter(@NonNull A adapter, @NonNull View footer) {
        super(adapter, null, footer);
    }

    public boolean isLoadingFooterVisible() {
        return isFooterVisible();
    }

    public void setLoadingFooterVisible(boolean visible) {
        setFooterVisible(visible);
    }
}
