package com.brivitra.haiku.android.infrastructure.stickyheaders;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Adapter side of a list with a sticky header.
 */
public interface StickyHeaders<HeaderViewHolder extends ViewHolder> {

    /**
     * Get the section of the item at the given position.
     * 
     * @param firstVisibleItemPosition
     * The position of an item in the list.
     * @return The section of the header for that item, or -1 if the position is invalid.
     */
    public int getHeaderPosition(int firstVisibleItemPosition);

    /**
     * Binds the data for this section to the Header view. All Header Views are recycled, so make sure
     * you've set all fields on every bind.
     *
     * @param holder The View holder for the header that should be updated to represent the contents of the
     * header at the given position.
     * @param position The section whose header is shown
     */
    public void bindHeader(HeaderViewHolder holder, int position);

    /**
     * Creates a Header for the given parent.
     * 
     * @param parent
     * The ViewGroup that is parent of the item.
     * @return The new ViewHolder that holds the HeaderItem for this position.
     */
    public HeaderViewHolder createHeader(ViewGroup parent);

    /**
     * @return true if the headers are available for display, false if there are no headers
     */
    public boolean hasHeaders();

}
