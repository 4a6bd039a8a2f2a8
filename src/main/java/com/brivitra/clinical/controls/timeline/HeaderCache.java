/*
 * Caches the per-position "starts a new day" flags, the header views and the header widths that
 * HeaderDecoration needs while drawing. Flags are computed lazily by comparing each entry's date
 * key with its predecessor's. The HeaderDataObserver in HeaderDecoration forwards adapter change
 * notices to the range methods, which shift or clear flags so later reads recompute them. Every
 * range change also empties the view cache.
 */
package com.brivitra.clinical.controls.timeline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Generic header cache to abstract processing needed for headers and fixed size headers in recycler view
 */
public class HeaderCache {

    private final RecyclerView recyclerView;
    private final HeaderAdapter headerProvider;
    /**
     * Header views keyed by date key, so all entries on the same day share one view.
     */
    private final HashMap<Long, View> viewCache;
    /**
     * Index i holds whether item i starts a new date group; null means not yet computed.
     */
    private final ArrayList<Boolean> headerFlags;
    /**
     * Header widths keyed by the ViewHolder's item id.
     */
    private final HashMap<Long, Integer> widthCache;

    public HeaderCache(RecyclerView recyclerView, HeaderAdapter headerProvider) {
        this.recyclerView = recyclerView;
        this.headerProvider = headerProvider;
        this.viewCache = new HashMap<>();
        this.headerFlags = new ArrayList<>();
        this.widthCache = new HashMap<>();
    }

    /**
     * Width is exactly the first child's measured width, or unconstrained when there are no
     * children; height is exactly the RecyclerView's height. Layout at 0,0 lets the decoration
     * place the header by translating the canvas.
     */
    private void measureAndLayout(View header) {
        header.measure(
                recyclerView.getChildAt(0) != null ?
                        View.MeasureSpec.makeMeasureSpec(
                        recyclerView.getChildAt(0).getMeasuredWidth(),
                        View.MeasureSpec.EXACTLY) :
                        View.MeasureSpec.makeMeasureSpec(
                                0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.EXACTLY));

        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Called when the whole data set changes.
     */
    public void clear() {
        viewCache.clear();
        headerFlags.clear();
        widthCache.clear();
    }

    /**
     * Returns null when the computed position is -1. On a cache miss it inflates, binds, measures
     * and lays out one header for that date key and stores it.
     */
    public View getHeaderView(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position == -1) {
            return null;
        }
        long key = headerProvider.getDateKey(position);
        if (!viewCache.containsKey(key)) {
            final HeaderAdapter.HeaderViewHolder holder = headerProvider.createHeaderViewHolder(recyclerView);
            headerProvider.bindHeader(holder, position);
            measureAndLayout(holder.itemView);
            viewCache.put(key, holder.itemView);
        }
        return viewCache.get(key);
    }


    /**
     * A header that is GONE counts as width 0; otherwise its measured width is cached under the
     * item id.
     */
    public int getHeaderWidth(RecyclerView.ViewHolder viewHolder) {
        if (!widthCache.containsKey(viewHolder.getItemId())) {
            View view = getHeaderView(viewHolder);
            widthCache.put(viewHolder.getItemId(), view.getVisibility() == View.GONE ? 0 : view.getMeasuredWidth());
        }
        return widthCache.get(viewHolder.getItemId());
    }

    /**
     * Pads the list with nulls up to the position, then computes the flag once: true at position 0
     * or when the date key differs from the previous entry's.
     */
    public boolean isHeaderStart(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();

        if (headerFlags.size() <= position) {
            headerFlags.ensureCapacity(position + 1);
            for (int index = headerFlags.size(); index <= position; index++)
                headerFlags.add(null);
        }

        if (headerFlags.get(position) == null) {
            headerFlags.set(position, position == 0 || headerProvider.getDateKey(position) != headerProvider.getDateKey(position - 1));
        }
        return headerFlags.get(position);
    }

    /**
     * Clears flags from positionStart through one item past the changed block, because a changed
     * date can also change whether the next item starts a group. For example start 2 and count 3
     * clears indexes 2 to 5, capped at the list size.
     */
    public void invalidateRange(int positionStart, int itemCount) {
        viewCache.clear();
        widthCache.clear();
        if (positionStart >= headerFlags.size())
            return;

        int start = Math.min(positionStart, headerFlags.size());
        int end = Math.min(positionStart + itemCount + 1, headerFlags.size());

        for (int i = start; i < end; i++) {
            headerFlags.set(i, null);
        }
    }

    /**
     * Inserts nulls only when the flags already reach the insertion point. For example size 5 and
     * 2 inserted at 1 gives nulls at 1 and 2. It then clears the flag of the first item after the
     * block (index 3 here), whose predecessor has changed.
     */
    public void insertRange(int positionStart, int itemCount) {
        viewCache.clear();
        if (headerFlags.size() > positionStart) {
            for (int i = 0; i < itemCount; i++)
                headerFlags.add(positionStart, null);
        }
        if (headerFlags.size() > positionStart + itemCount)
            headerFlags.set(positionStart + itemCount, null);
    }

    /**
     * Pads the flags to cover both positions, moves the moved item's flag along with it, then
     * recomputes flags from the current date keys
     * around the old and the new position, so the adapter's list must already reflect the move.
     * Position 0 is always set to true.
     */
    public void moveRange(int fromPosition, int toPosition, int itemCount) {
        viewCache.clear();

        for (int index = headerFlags.size(); index <= Math.max(fromPosition, toPosition); index++)
            headerFlags.add(null);


        headerFlags.add(toPosition, headerFlags.remove(fromPosition));

        if (fromPosition < toPosition) {
            if (fromPosition == 0) {
                headerFlags.set(0, true);
            } else {
                long earlierDate = headerProvider.getDateKey(fromPosition - 1);
                long oldMoveBackDate = headerProvider.getDateKey(fromPosition);
                long oldMoveForwardDate = headerProvider.getDateKey(fromPosition + 1);
                headerFlags.set(fromPosition, oldMoveBackDate != earlierDate);
                headerFlags.set(fromPosition + 1, oldMoveBackDate != oldMoveForwardDate);

            }
            // Next check the new position of the moved item
            long earlierDate = headerProvider.getDateKey(toPosition - 1);
            long newMovedDate = headerProvider.getDateKey(toPosition);
            headerFlags.set(toPosition, newMovedDate != earlierDate);

            if (toPosition < headerFlags.size() - 1) {
                long newMoveForwardDate = headerProvider.getDateKey(toPosition + 1);
                headerFlags.set(toPosition + 1, newMovedDate != newMoveForwardDate);
            }

        } else if (fromPosition > toPosition) {
            if (toPosition == 0) {
                headerFlags.set(0, true);
            } else {
                long earlierDate = headerProvider.getDateKey(toPosition - 1);
                long oldMoveBackDate = headerProvider.getDateKey(toPosition);
                long oldMoveForwardDate = headerProvider.getDateKey(toPosition + 1);
                headerFlags.set(toPosition, oldMoveBackDate != earlierDate);
                headerFlags.set(toPosition + 1, oldMoveBackDate != oldMoveForwardDate);

            }
            // Next check the new position of the moved item
            long earlierDate = headerProvider.getDateKey(fromPosition - 1);
            long newMovedDate = headerProvider.getDateKey(fromPosition);
            headerFlags.set(fromPosition, newMovedDate != earlierDate);

            if (fromPosition < headerFlags.size() - 1) {
                long newMoveForwardDate = headerProvider.getDateKey(fromPosition + 1);
                headerFlags.set(fromPosition + 1, newMovedDate != newMoveForwardDate);
            }
        } else {
            if (fromPosition == 0) {
                headerFlags.set(0, true);
            } else {
                // In this case we're not moving so just consider the neighbors
                long earlierDate = headerProvider.getDateKey(fromPosition - 1);
                long movedDate = headerProvider.getDateKey(fromPosition);
                headerFlags.set(fromPosition, movedDate != earlierDate);

                if (fromPosition < headerFlags.size() - 1) {
                    long forwardDate = headerProvider.getDateKey(fromPosition + 1);
                    headerFlags.set(fromPosition + 1, movedDate != forwardDate);
                }
            }
        }
    }

    /**
     * When the flags reach past the removed block, clears the flag of the first following item and
     * removes itemCount entries at positionStart, so that item moves up to positionStart with a
     * null flag; otherwise the flags from positionStart on are dropped.
     */
    public void removeRange(int positionStart, int itemCount) {
        viewCache.clear();
        if (headerFlags.size() > positionStart + itemCount) {
            headerFlags.set(positionStart + itemCount, null);
            for (int i = 0; i < itemCount; i++)
                headerFlags.remove(positionStart);
        } else if (headerFlags.size() > positionStart) {
            headerFlags.subList(positionStart, headerFlags.size()).clear();
        }
    }
}
