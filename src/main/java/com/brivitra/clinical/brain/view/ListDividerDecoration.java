/*
 * Adds vertical dividers between RecyclerView rows using a divider drawable resource, and
 * withholds the divider's space from the first and last rows.
 */
package com.brivitra.clinical.brain.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.brain.BrainDrawableIds;

public final class ListDividerDecoration extends DividerItemDecoration {
    public ListDividerDecoration(final Context context) {
        super(context, DividerItemDecoration.VERTICAL);

        final Drawable drawable = context.getResources().getDrawable(BrainDrawableIds.divider);
        setDrawable(drawable);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view,
                               final RecyclerView parent,
                               final RecyclerView.State state) {
        // The parent reserves space for the divider below each row; the check that follows clears
        // that space for the end rows.
        super.getItemOffsets(outRect, view, parent, state);

        // The first and the last item get no divider space.
        final RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null) {
            final int adapterPosition = parent.getChildAdapterPosition(view);
            // With five items, positions 0 and 4 are cleared; with one item, both tests hit the
            // same row. A view with no adapter position reports -1, which matches the last-index
            // test only when the adapter is empty.
            if (adapterPosition == 0 || adapterPosition == adapter.getItemCount() - 1) {
                outRect.setEmpty();
            }
        }
    }

}
