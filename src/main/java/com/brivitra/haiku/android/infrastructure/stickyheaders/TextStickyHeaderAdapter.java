/*
 * Supplies the header side of StickyHeaderAdapter: every header, in the list and the floating one,
 * is inflated from getRowLayoutId and shows getHeaderText for its section in its
 * android.R.id.text1 view. Subclasses still supply counts, row view types and row holders.
 */
package com.brivitra.haiku.android.infrastructure.stickyheaders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.brivitra.haiku.android.ResourceIds;

/**
 * Adapter subclass that handles setup and text binding of a generic header view.
 */
public abstract class TextStickyHeaderAdapter<RowViewHolder extends ViewHolder> extends StickyHeaderAdapter<TextStickyHeaderAdapter.TextHeaderViewHolder, RowViewHolder>
        implements StickyHeaders<TextStickyHeaderAdapter.TextHeaderViewHolder> {

    // Context used to inflate the headers.
    private Context context;

    /**
     * Non-static inner class so its constructor can use the adapter's context and layout id.
     */
    class TextHeaderViewHolder extends ViewHolder {
        private final TextView titleView;

        private TextHeaderViewHolder(ViewGroup parent) {
            // Inflated without attaching, with the parent only supplying layout parameters;
            // RecyclerView or the sticky layout adds the view itself.
            super(LayoutInflater.from(context).inflate(getRowLayoutId(), parent, false));
            // The layout must contain a TextView with id text1, or the cast or the later setText
            // fails.
            this.titleView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * @param context Context used to inflate the headers
     */
    protected TextStickyHeaderAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * @return The context in which you are viewing/creating the header from.
     */
    protected Context getContext() {
        return context;
    }

    /**
     * The layout resource inflated for each header. Its text view must have the id android.R.id.text1.
     *
     * @return the resource id to inflate for a header
     */
    protected int getRowLayoutId() {
        // Default header layout; subclasses override this to change every header, including the
        // floating one.
        return ResourceIds.textHeader;
    }

    /**
     * The header title of the given section.
     *
     * @param sectionIndex the index of the section
     * @return the title of the header
     */
    protected abstract String getHeaderText(int sectionIndex);

    @Override
    public void onBindHeaderViewHolder(TextStickyHeaderAdapter.TextHeaderViewHolder headerViewHolder, int sectionIndex) {
        // Called for list headers and, through bindHeader, for the floating header, so both show
        // the same text.
        headerViewHolder.titleView.setText(getHeaderText(sectionIndex));
    }

    @Override
    public TextHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new TextHeaderViewHolder(parent);
    }
}
