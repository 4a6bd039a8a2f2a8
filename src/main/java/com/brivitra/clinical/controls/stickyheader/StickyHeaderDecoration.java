/*
 * Draws a header above the first item of each title group and keeps the topmost header pinned at
 * the top of the RecyclerView. As the next header scrolls up, it pushes the pinned header off. All
 * header decisions and views come from a HeaderCacheObserver, which the constructor registers on
 * the adapter so its caches follow data changes. getItemOffsets reserves the header's height above
 * each header item, and onDrawOver paints the headers after the items so they sit on top.
 */
package com.brivitra.clinical.controls.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final HeaderCacheObserver headerCache;

    public StickyHeaderDecoration(HeaderCacheObserver headerCache, RecyclerView.Adapter adapter) {
        this.headerCache = headerCache;

        // Stable ids are required because the height and flag caches are keyed by item id.
        if (!adapter.hasStableIds()) {
            throw new IllegalArgumentException("Adapter must have stable ids");
        }

        this.registerObserver(adapter);
    }

    private void drawHeaders(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int childCount = recyclerView.getChildCount();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        Float lastTop = null;
        // Children are walked from bottom to top, so each header already knows the top of the
        // header below it.
        for (int i = childCount - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            // Children for which params.isItemChanged() or params.isItemRemoved() is true draw no header.
            if (params.isItemChanged() || params.isItemRemoved()) {
                continue;
            }

            float translationY = ViewCompat.getTranslationY(child);
            // The first child always gets its group's header, which keeps a header showing at the
            // top while its group scrolls.
            if (i == 0 || this.headerCache.isHeader(holder)) {
                View header = this.headerCache.getHeaderView(holder);
                // A header that is not visible is skipped and does not update lastTop.
                if (header.getVisibility() != View.VISIBLE) {
                    continue;
                }
                int headerHeight = this.headerCache.getHeaderHeight(holder);
                float top = this.getClampedDecoratedTop(child, layoutManager) + translationY;
                // Example: with the header below at lastTop 30 and a 50-pixel header at top 0, top
                // becomes -20, so the lower header pushes this one partly off screen.
                if (lastTop != null && lastTop < top + headerHeight) {
                    top = lastTop - headerHeight;
                }
                canvas.save();
                canvas.translate(0, top);
                header.draw(canvas);
                canvas.restore();
                lastTop = top;
            }
        }
    }

    private float getClampedDecoratedTop(View child, RecyclerView.LayoutManager layoutManager) {
        // A child scrolled above the top yields 0, which pins its header at the top edge.
        return layoutManager.getDecoratedTop(child) < 0
            ? 0
            : layoutManager.getDecoratedTop(child);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int top = 0;
        // For removed or changed children, which may have no adapter position, the id-keyed flag
        // from isHeaderCached (stored on removal) is used instead of the position-based one.
        if (params.isItemRemoved() || params.isItemChanged()
                ? this.headerCache.isHeaderCached(holder)
                : this.headerCache.isHeader(holder)) {
            top = this.headerCache.getHeaderHeight(holder);
        }
        outRect.set(0, top, 0, 0);
    }

    public void registerObserver(RecyclerView.Adapter adapter) {
        // The constructor already registers the observer once, and RecyclerView throws if the same
        // observer is registered twice on one adapter.
        adapter.registerAdapterDataObserver(this.headerCache);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        this.drawHeaders(c, parent, state);
    }
}
