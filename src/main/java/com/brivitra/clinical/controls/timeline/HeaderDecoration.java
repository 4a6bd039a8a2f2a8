/*
 * Draws date headers and the selection background over the timeline without taking up layout
 * space. The observer keeps the HeaderCache in step with adapter changes, and TimelinePanelView
 * pushes the selected position and highlight colour in. Each draw pass colours every visible
 * item's container, then draws a header over the first visible item and over each item that starts
 * a new day.
 */
package com.brivitra.clinical.controls.timeline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderDecoration extends RecyclerView.ItemDecoration {
    private final HeaderCache headerCache;
    private final HeaderDataObserver observer;
    private int highlightColor;
    private int selectedPosition;
    /**
     * GONE whenever the selected position is -1, which turns the highlight off for every item.
     */
    private int selectionHidden = View.VISIBLE;

    HeaderDecoration(HeaderCache headerCache) {
        this.headerCache = headerCache;
        this.observer = new HeaderDataObserver();
    }

    /**
     * Clamps the decorated left edge to 0, so the header of a group whose first item is partly
     * scrolled off stays pinned at the left edge.
     */
    private float getStickyLeft(View view, RecyclerView.LayoutManager manager) {
        if (manager.getDecoratedLeft(view) < 0)
            return 0;

        return manager.getDecoratedLeft(view);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zero offsets: headers are drawn over the items rather than given room beside them.
        outRect.set(0, 0, 0, 0);
    }

    public void registerObserver(RecyclerView.Adapter adapter) {
        adapter.registerAdapterDataObserver(observer);
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.selectionHidden = position == -1 ? View.GONE : View.VISIBLE;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        Float prevMaxLeft = null;

        RecyclerView.LayoutManager manager = parent.getLayoutManager();

        // Walks children from the last index to the first. Each header drawn sets prevMaxLeft so
        // the next one can be kept from overlapping it.
        for (int i = childCount - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            TimelineAdapter.ItemViewHolder holder = (TimelineAdapter.ItemViewHolder) parent.getChildViewHolder(child);

            // Color selection
            if (selectionHidden == View.VISIBLE && holder.getBoundPosition() == selectedPosition)
                holder.getContainer().setBackgroundColor(highlightColor);
            else
                holder.getContainer().setBackgroundColor(Color.TRANSPARENT);


            // Children matching either check are skipped for headers only; their selection
            // background has already been set.
            if (params.isItemChanged() || params.isItemRemoved()) {
                continue;
            }

            float childLeft = ViewCompat.getTranslationX(child);
            // Index 0 always gets a header, so the visible group's date stays on screen even when
            // its first item is scrolled away.
            if (i == 0 || headerCache.isHeaderStart(holder)) {
                View header = headerCache.getHeaderView(holder);
                if (header.getVisibility() != View.VISIBLE)
                    continue;

                int headerWidth = headerCache.getHeaderWidth(holder);


                // Adds the child's translationX so headers follow items that are being animated.
                float left = getStickyLeft(child, manager)+childLeft;

                // Push the header left so it does not overlap the next header to the right
                if (prevMaxLeft != null && prevMaxLeft < left + headerWidth) {
                    // For example prevMaxLeft 300, left 250 and width 80: 330 exceeds 300, so left
                    // becomes 220 and the header ends where the earlier one begins.
                    left = prevMaxLeft - headerWidth;
                }
                prevMaxLeft = left;
                c.save();
                c.translate(left, 0);
                header.draw(c);
                c.restore();
            }
        }
    }

    /**
     * Forwards each kind of adapter change to the matching HeaderCache method; a full change
     * clears the whole cache.
     */
    private class HeaderDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            headerCache.clear();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            headerCache.invalidateRange(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            headerCache.insertRange(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            headerCache.moveRange(fromPosition, toPosition, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            headerCache.removeRange(positionStart, itemCount);
        }
    }
}
