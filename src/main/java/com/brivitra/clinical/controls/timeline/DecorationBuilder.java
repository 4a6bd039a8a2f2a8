/*
 * Assembles a HeaderDecoration: build creates a HeaderCache over the RecyclerView and header
 * provider and registers the decoration's observer on the adapter. All three setters must run
 * before build.
 */
package com.brivitra.clinical.controls.timeline;

import androidx.recyclerview.widget.RecyclerView;

public class DecorationBuilder {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private HeaderAdapter headerProvider;

    public HeaderDecoration build() {
        HeaderCache cache = new HeaderCache(recyclerView, headerProvider);
        final HeaderDecoration decoration = new HeaderDecoration(cache);
        decoration.registerObserver(adapter);
        return decoration;
    }

    /**
     * Stable ids are required and are checked here, so a failing adapter is rejected before build.
     */
    public DecorationBuilder setAdapter(RecyclerView.Adapter adapter) {
        if (!adapter.hasStableIds())
            throw new IllegalArgumentException("Adapter must have stable ids");
        this.adapter = adapter;
        return this;
    }

    public DecorationBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public DecorationBuilder setHeaderProvider(HeaderAdapter headerProvider) {
        this.headerProvider = headerProvider;
        return this;
    }
}
