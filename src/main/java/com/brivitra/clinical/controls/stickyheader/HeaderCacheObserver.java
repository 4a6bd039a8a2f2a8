/*
 * Caches, for one RecyclerView, which positions begin a header group, the measured header views
 * and their heights, and updates these caches as the adapter reports changes. A position starts a
 * group when it is position 0 or when its getHeaderTitle differs from the title before it.
 * headerPositions is indexed by adapter position, with null meaning not yet computed.
 * headerFlagCache and heightCache are keyed by item id, and headerViewCache by title.
 * StickyHeaderDecoration registers this observer on the adapter and queries it during layout and
 * drawing.
 */
package com.brivitra.clinical.controls.stickyheader;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class HeaderCacheObserver extends RecyclerView.AdapterDataObserver {

    private final RecyclerView recyclerView;
    private final StickyHeaderAdapter adapter;
    /**
     * Holds one laid-out view per distinct title, so separate groups with the same title share a
     * view.
     */
    private final HashMap<String, View> headerViewCache = new HashMap<>();
    /**
     * Holds header flags by item id. Inserts, moves and removals empty it, as they may give a row a
     * new predecessor; onItemRangeRemoved then fills it with the flags of removed holders.
     */
    private final HashMap<Long, Boolean> headerFlagCache = new HashMap<>();
    /**
     * Holds one Boolean per adapter position; null means the flag is unknown and must be computed
     * from titles.
     */
    private final ArrayList<Boolean> headerPositions = new ArrayList<>();
    /**
     * Holds heights by item id. clearCaches leaves this map untouched.
     */
    private final HashMap<Long, Integer> heightCache = new HashMap<>();

    public HeaderCacheObserver(RecyclerView recyclerView, StickyHeaderAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    private void layoutHeader(View view) {
        // The header is measured to the RecyclerView's exact width with no height limit. It is
        // then laid out at the origin so it can later be drawn by translating the canvas.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public void clearCaches() {
        this.headerViewCache.clear();
        this.headerPositions.clear();
        this.headerFlagCache.clear();
    }

    public int getHeaderHeight(RecyclerView.ViewHolder holder) {
        if (!this.heightCache.containsKey(holder.getItemId())) {
            View header = getHeaderView(holder);
            if (header == null) return 0;
            // A GONE header is stored as height 0, so no space is reserved for it.
            this.heightCache.put(
                holder.getItemId(),
                header.getVisibility() == View.GONE ? 0 : header.getMeasuredHeight()
            );
        }
        return this.heightCache.get(holder.getItemId());
    }

    public View getHeaderView(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // When the adapter position is NO_POSITION, null is returned and nothing is cached.
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }

        String headerId = this.adapter.getHeaderTitle(position);
        // The first position to ask for a title binds the header view. Later positions with the
        // same title reuse that view until the cache is cleared.
        if (!this.headerViewCache.containsKey(headerId)) {
            RecyclerView.ViewHolder headerHolder = this.adapter.createHeaderViewHolder(recyclerView);
            this.adapter.bindHeaderViewHolder(headerHolder, position);
            this.layoutHeader(headerHolder.itemView);
            this.headerViewCache.put(headerId, headerHolder.itemView);
        }
        return this.headerViewCache.get(headerId);
    }

    public boolean isHeaderCached(RecyclerView.ViewHolder holder) {
        // The item id is checked first, so a holder whose flag was stored on removal keeps that
        // flag. Otherwise the flag is computed from the title at the current position and the one
        // before it.
        if (!this.headerFlagCache.containsKey(holder.getItemId())) {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return false;

            this.headerFlagCache.put(
                holder.getItemId(),
                position == 0 || !this.adapter.getHeaderTitle(position).equals(this.adapter.getHeaderTitle(position - 1))
            );
        }

        return this.headerFlagCache.get(holder.getItemId());
    }

    public boolean isHeader(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return false;
        // Add space for caching item if needed
        if (this.headerPositions.size() <= position) {
            this.headerPositions.ensureCapacity(position + 1);
            for (int i = this.headerPositions.size(); i <= position; i++) {
                this.headerPositions.add(null);
            }
        }

        // Titles A, A, B at positions 0 to 2 give true, false, true.
        if (this.headerPositions.get(position) == null) {
            this.headerPositions.set(
                position,
                position == 0 || !this.adapter.getHeaderTitle(position).equals(this.adapter.getHeaderTitle(position - 1))
            );
        }

        return this.headerPositions.get(position);
    }

    @Override
    public void onChanged() {
        this.clearCaches();
        this.heightCache.clear();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        // Every range event clears the view cache, because any header may need rebinding.
        this.headerViewCache.clear();
        this.heightCache.clear();

        if (positionStart >= this.headerPositions.size()) {
            return;
        }

        int beginIndex = Math.min(positionStart, this.headerPositions.size());
        // The +1 also resets the entry just after the range, whose flag depends on the changed
        // last item. Start 3 with count 2 clears indices 3, 4 and 5.
        int endIndex = Math.min(positionStart + itemCount + 1, this.headerPositions.size());
        for (int i = beginIndex; i < endIndex; i++) {
            this.headerPositions.set(i, null);
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        this.headerViewCache.clear();
        this.headerFlagCache.clear();
        // Add space to the cache
        if (this.headerPositions.size() > positionStart) {
            for (int i = 0; i < itemCount; i++) {
                this.headerPositions.add(positionStart, null);
            }
        }

        // The first item after the insertion now has a new predecessor, so its flag is reset; in
        // the example above, that is index 5.
        if (this.headerPositions.size() > positionStart + itemCount) {
            // Reset the entry following the inserted range
            this.headerPositions.set(positionStart + itemCount, null);
        }
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        this.headerViewCache.clear();
        this.headerFlagCache.clear();

        int maxIndex = Math.max(fromPosition, toPosition);

        // Add null items to make sure we have enough space in the array
        for (int i = this.headerPositions.size(); i <= maxIndex; i++) {
            this.headerPositions.add(null);
        }
        this.headerPositions.add(toPosition, this.headerPositions.remove(fromPosition));

        // Recompute the header flags around the source and target positions
        String movedHeaderTitle;
        String surroundingHeaderTitle;
        // Flags are recomputed from adapter titles at the post-move positions, so the adapter's
        // data must already be in its moved order. The entries are first shifted with the moved
        // item; then only the from and to positions and the entries just after them are recomputed.
        if (fromPosition < toPosition) {
            if (fromPosition == 0) {
                this.headerPositions.set(0, true);
            } else {
                movedHeaderTitle = this.adapter.getHeaderTitle(fromPosition);
                surroundingHeaderTitle = this.adapter.getHeaderTitle(fromPosition - 1);
                String originalCurrentHeaderTitle = this.adapter.getHeaderTitle(fromPosition + 1);

                this.headerPositions.set(fromPosition, !movedHeaderTitle.equals(surroundingHeaderTitle));
                this.headerPositions.set(fromPosition + 1, !movedHeaderTitle.equals(originalCurrentHeaderTitle));
            }

            movedHeaderTitle = this.adapter.getHeaderTitle(toPosition);
            surroundingHeaderTitle = this.adapter.getHeaderTitle(toPosition - 1); // For item at toPosition
            this.headerPositions.set(toPosition, !movedHeaderTitle.equals(surroundingHeaderTitle));

            // Check "toPosition + 1" only if it's not the last position
            if (toPosition < this.headerPositions.size() - 1) {
                String afterHeaderTitle = this.adapter.getHeaderTitle(toPosition + 1);
                this.headerPositions.set(toPosition + 1, !movedHeaderTitle.equals(afterHeaderTitle));
            }
        } else if (fromPosition > toPosition) {
            if (toPosition == 0) {
                this.headerPositions.set(0, true);
            } else {
                movedHeaderTitle = this.adapter.getHeaderTitle(toPosition);
                surroundingHeaderTitle = this.adapter.getHeaderTitle(toPosition - 1);
                String originalCurrentHeaderTitle = this.adapter.getHeaderTitle(toPosition + 1);

                this.headerPositions.set(toPosition, !movedHeaderTitle.equals(surroundingHeaderTitle));
                this.headerPositions.set(toPosition + 1, !movedHeaderTitle.equals(originalCurrentHeaderTitle));
            }

            movedHeaderTitle = this.adapter.getHeaderTitle(fromPosition);
            surroundingHeaderTitle = this.adapter.getHeaderTitle(fromPosition - 1); // For item at fromPosition
            this.headerPositions.set(fromPosition, !movedHeaderTitle.equals(surroundingHeaderTitle));

            // Check "fromPosition + 1" only if it's not the last position
            if (fromPosition < this.headerPositions.size() - 1) {
                String afterHeaderTitle = this.adapter.getHeaderTitle(fromPosition + 1);
                this.headerPositions.set(fromPosition + 1, !movedHeaderTitle.equals(afterHeaderTitle));
            }
        } else { // fromPosition == toPosition
            if (fromPosition == 0) {
                this.headerPositions.set(0, true);
            } else {
                movedHeaderTitle = this.adapter.getHeaderTitle(fromPosition);
                surroundingHeaderTitle = this.adapter.getHeaderTitle(fromPosition - 1);

                this.headerPositions.set(fromPosition, !movedHeaderTitle.equals(surroundingHeaderTitle));
                if (fromPosition < this.headerPositions.size() - 1) {
                    String originalNextTitle = this.adapter.getHeaderTitle(fromPosition + 1);
                    this.headerPositions.set(fromPosition + 1, !movedHeaderTitle.equals(originalNextTitle));
                }
            }
        }
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        this.headerViewCache.clear();
        this.headerFlagCache.clear();

        // When the list ends before the end of the removed range, the entries from positionStart
        // onwards are dropped and the method returns.
        if (this.headerPositions.size() <= positionStart + itemCount) {
            if (this.headerPositions.size() > positionStart) {
                this.headerPositions.subList(positionStart, this.headerPositions.size()).clear();
            }
            return; // Don't need to run anything with bigger indexes than what's in the list
        }

        // Remember the header flags of the removed holders before their entries are dropped
        for (int i = 0; i < itemCount; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(positionStart + i);
            if (holder != null) {
                this.headerFlagCache.put(holder.getItemId(), this.headerPositions.get(positionStart + i));
            }
        }
        // After the removals shift the list, the entry just after the range becomes positionStart
        // and gets a new predecessor, so it is reset first. Removing 3 items at 2 from 10 entries
        // leaves 7 entries, with index 2 unknown.
        this.headerPositions.set(positionStart + itemCount, null); // Will be recomputed when needed
        for (int i = 0; i < itemCount; i++) {
            this.headerPositions.remove(positionStart);
        }
    }
}
