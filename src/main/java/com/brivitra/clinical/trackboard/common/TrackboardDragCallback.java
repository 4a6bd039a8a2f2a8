/*
 * Swipe handling of a track board list. The touch callback gives each row's movement flags and
 * swipe state; a row swiped away whose state is known and whose position may swipe goes to the
 * row action listener (with none given, the touch callback itself when it is one). Drag is enabled
 * while a swipe is under way.
 */
package com.brivitra.clinical.trackboard.common;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.trackboard.common.listeners.RowActionListener;
import com.brivitra.clinical.trackboard.common.listeners.TouchCallback;

public final class TrackboardDragCallback extends ItemTouchHelper.Callback {
    private final TouchCallback touchCallback;
    private final RowActionListener actionListener;
    private boolean dragEnabled;

    public TrackboardDragCallback(TouchCallback touchCallback, RowActionListener actionListener) {
        this.touchCallback = touchCallback;
        this.actionListener = actionListener != null ? actionListener
                : touchCallback instanceof RowActionListener ? (RowActionListener) touchCallback : null;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return touchCallback.canSwipeAt(viewHolder.getAdapterPosition()) ? touchCallback.getMovementFlags(viewHolder) : 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            dragEnabled = true;
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            dragEnabled = false;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (touchCallback.getSwipeAction(viewHolder) != null && touchCallback.canSwipeAt(position) && actionListener != null) {
            actionListener.onRowAction(position);
        }
        // The swiped row is drawn anew (a new holder replaces the swiped one) until the change's
        // result moves it.
        if (viewHolder.getBindingAdapter() != null && position != RecyclerView.NO_POSITION) {
            viewHolder.getBindingAdapter().notifyItemChanged(position);
        }
        touchCallback.onSwipeFinished();
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        touchCallback.clearViews();
    }
}
