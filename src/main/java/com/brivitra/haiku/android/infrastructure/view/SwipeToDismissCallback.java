/*
 * Lets a list row be swiped away to either side; the listener says which rows may be swiped and
 * is told the position of a row swiped away.
 */
package com.brivitra.haiku.android.infrastructure.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeToDismissCallback extends ItemTouchHelper.SimpleCallback {

    public interface Listener {
        boolean canDismiss(int position);

        void dismiss(int position);
    }

    private final Listener listener;

    public SwipeToDismissCallback(@NonNull Listener listener) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.listener = listener;
    }

    @Override public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return listener.canDismiss(viewHolder.getAdapterPosition()) ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
    }

    @Override public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                    @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.dismiss(viewHolder.getAdapterPosition());
    }
}
