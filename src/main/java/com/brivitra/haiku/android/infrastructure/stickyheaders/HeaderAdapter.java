package com.brivitra.haiku.android.infrastructure.stickyheaders;

import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link androidx.recyclerview.widget.RecyclerView.Adapter} that can tell which positions hold headers.
 */
public abstract class HeaderAdapter<ViewHolderType extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<ViewHolderType> {

    /**
     * Get whether or not the View at the given position should be a header.
     * 
     * @param position
     * The position being drawn.
     * @return true if this position should be a Header View, false if it is a regular View.
     */
    public abstract boolean isHeaderPosition(int position);
}
