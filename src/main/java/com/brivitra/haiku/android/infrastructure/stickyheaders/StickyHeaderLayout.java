/*
 * Keeps one floating header view on top of a RecyclerView child and shows in it the section of the
 * first visible row. The list is found among the children in onFinishInflate or given through
 * setRecyclerView, which adds a scroll listener; setAdapter then installs an adapter that is both
 * a RecyclerView.Adapter and a StickyHeaders, and listens to its data changes. Each scroll runs
 * layoutStickyHeader, which creates the header once, binds it and pushes it up as the next in-list
 * header reaches it, while data changes go to updateHeaderVisibility to hide, show and re-place
 * it. setAdapter, setItemDecoration and getAdapter all rely on the list already being set.
 */
package com.brivitra.haiku.android.infrastructure.stickyheaders;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.DividerItemDecoration;

public class StickyHeaderLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private StickyHeaders headerAdapter;

    /**
     * Section recorded from the first row on the last layout pass; reset to NO_POSITION whenever
     * updateHeaderVisibility shows the header again.
     */
    private int stickyPosition = RecyclerView.NO_POSITION;
    /**
     * Created by the first layoutStickyHeader that finds headers and added as a child of this
     * layout; the shown code never removes it, only hides it with GONE.
     */
    private ViewHolder headerViewHolder;
    /**
     * Pixels added to the measured header height when testing whether the next in-list header
     * overlaps the floating one; setItemDecoration fills it from the decoration's bottom offset.
     */
    private int headerDividerHeight = 0;
    /**
     * Minimum height applied once, when the header is created; zero or less leaves the header at
     * its own measured height, and later changes do not reach an existing header.
     */
    private int headerHeight = 0;

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Get the height of the current Header view handled by the sticky layout.
     * 
     * @return The height measured in the header view holder.
     */
    public int getHeaderHeight() {
        // Reads the measured height, so it is 0 before the header exists and may be 0 before its
        // first measure.
        if (headerViewHolder != null) {
            return headerViewHolder.itemView.getMeasuredHeight();
        }
        return 0;
    }

    /**
     * Get the attached Adapter.
     * 
     * @return the attached Adapter
     */
    public RecyclerView.Adapter getAdapter() {
        // Requires a list to have been found or set; otherwise recyclerView is null.
        return recyclerView.getAdapter();
    }

    /**
     * Get the attached RecyclerView.
     * 
     * @return the attached RecyclerView
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Position the sticky header for the rows currently shown.
     * 
     * @param recyclerView the list whose rows are checked
     */
    private void layoutStickyHeader(RecyclerView recyclerView) {

        // While the adapter reports no headers (for StickyHeaderAdapter: collapsed or no sections)
        // the header is neither created nor moved, so it keeps its last position until
        // updateHeaderVisibility hides it.
        if (headerAdapter == null || !headerAdapter.hasHeaders()) {
            return;
        }

        // Create the header if it hasn't been created yet.
        if (headerViewHolder == null) {
            // Add the header
            headerViewHolder = headerAdapter.createHeader(this);
            // A FrameLayout draws later children on top, so adding the header after the list makes
            // it float above the rows.
            addView(headerViewHolder.itemView);
            if (headerHeight > 0) {
                headerViewHolder.itemView.setMinimumHeight(headerHeight);
            }
        }

        // Iterate over every row on screen, so we can determine which one is a Header that should be stuck at the top.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);

            // Find the section of this row.
            int firstVisPosition = recyclerView.getChildLayoutPosition(child);
            // Despite the method name this is the section index of the row, as StickyHeaderAdapter
            // returns it from flatItems; -1 for a position outside the list.
            int headerPosition = headerAdapter.getHeaderPosition(firstVisPosition);

            // The first row on screen decides which section the sticky header shows.
            if (i == 0) {
                // Remember the current header position.
                if (headerViewHolder != null && headerPosition != stickyPosition) {
                    stickyPosition = headerPosition;
                }
                // Draw the Header in the first position any time we've scrolled.
                headerAdapter.bindHeader(headerViewHolder, headerPosition);

                // The x follows the first row's left edge, and y is reset to 0 each pass before
                // any later header child may push it up.
                headerViewHolder.itemView.setX(child.getLeft());
                headerViewHolder.itemView.setY(0);
            } else {
                int headerHeight = 0;
                // A following header pushes the sticky header up once they overlap.
                if (recyclerView.getChildViewHolder(child).getItemViewType() == -90909) {
                    int childY = child.getTop();
                    float currY = headerViewHolder.itemView.getY();
                    headerHeight = headerViewHolder.itemView.getMeasuredHeight();

                    float newHeaderHeight = headerHeight + (float) headerDividerHeight;
                    if (newHeaderHeight > -1f && newHeaderHeight + currY > childY) {
                        headerViewHolder.itemView.setY(currY + (childY - newHeaderHeight));
                    }
                }
            }
        }
    }

    /**
     * Show or hide the header depending on whether the adapter has headers, and lay it out again when shown.
     */
    private void updateHeaderVisibility() {
        // Nothing happens until layoutStickyHeader has created the header.
        if (headerViewHolder != null) {
            if (headerAdapter.hasHeaders()) {
                // Forget the last stuck section.
                stickyPosition = RecyclerView.NO_POSITION;
                headerViewHolder.itemView.setVisibility(View.VISIBLE);

                // Lay the header out again after the next layout pass.
                if (recyclerView != null) {
                    final ViewTreeObserver observer = recyclerView.getViewTreeObserver();
                    // The listener removes itself first, so the header is placed once, after the
                    // list has laid out the changed data, rather than from the rows on screen now.
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            observer.removeOnGlobalLayoutListener(this);
                            layoutStickyHeader(recyclerView);
                            headerViewHolder.itemView.requestLayout();
                            // Lay out once more if the header's bounds change.
                            headerViewHolder.itemView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                        int oldTop, int oldRight, int oldBottom) {
                                    // Also one-shot: only the first bounds change after that
                                    // request can trigger another placement, and only if some edge
                                    // actually moved.
                                    headerViewHolder.itemView.removeOnLayoutChangeListener(this);
                                    boolean positionChanged = !(left == oldLeft && bottom == oldBottom && top == oldTop && right == oldRight);
                                    if (positionChanged) {
                                        layoutStickyHeader(recyclerView);
                                    }
                                }
                            });
                        }
                    });
                    // Requesting a layout of this view makes sure a layout pass happens so the
                    // global-layout listener above fires.
                    requestLayout();
                }
            } else {
                headerViewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Find the RecyclerView
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the first RecyclerView child is used; layouts without one must call
            // setRecyclerView before setAdapter.
            if (child instanceof RecyclerView) {
                setRecyclerView((RecyclerView) child);
                break;
            }
        }
    }

    /**
     * Set the Adapter to use for this view.
     * 
     * @param adapter
     * The Adapter to use
     */
    public <T extends RecyclerView.Adapter & StickyHeaders> void setAdapter(T adapter) {
        // The adapter is dropped silently when no list is set yet, so setRecyclerView or inflation
        // must come first.
        if (recyclerView != null) {
            headerAdapter = adapter;
            recyclerView.setAdapter(adapter);
            // A new observer is added on every call and none is removed; every kind of change,
            // with or without payload, re-runs updateHeaderVisibility.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateHeaderVisibility();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    updateHeaderVisibility();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    updateHeaderVisibility();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    updateHeaderVisibility();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    updateHeaderVisibility();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    updateHeaderVisibility();
                }
            });
        }
    }

    /**
     * Set the height of the divider at the bottom of the Header.
     * 
     * @param dividerHeight
     * The height used when drawing/positioning the Header
     */
    public void setHeaderDividerHeight(int dividerHeight) {
        headerDividerHeight = dividerHeight;
    }

    /**
     * Set the minimum height of the sticky header view, applied when the header is created.
     * 
     * @param height
     * The height of the header contents
     */
    public void setHeaderHeight(int height) {
        headerHeight = height;
    }

    /**
     * Adds the decoration to the RecyclerView and uses its bottom offset as the divider height of the Header.
     * 
     * @param decoration
     * The ItemDecoration used to decorate the RecyclerView.
     */
    public void setItemDecoration(DividerItemDecoration decoration) {
        Rect outRect = new Rect();
        // We don't need any params since we aren't actually drawing the decoration, just using the built-in measuring.
        decoration.getItemOffsets(outRect, null, null, null);
        // Only outRect.bottom is read after the call, and it becomes the divider height used by
        // the overlap test in layoutStickyHeader; the list must already be set, since the
        // decoration is added to it next.
        setHeaderDividerHeight(outRect.bottom);
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Set a custom RecyclerView to use. You will still need to call {@link #setAdapter} on this object.
     * 
     * @param mRecyclerView
     * The custom RecyclerView
     */
    public void setRecyclerView(RecyclerView mRecyclerView) {
        recyclerView = mRecyclerView;
        // Each call adds a listener to the given list; onScrolled re-places the header from the
        // list passed to the callback on every scroll step.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                layoutStickyHeader(recyclerView);
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
}
