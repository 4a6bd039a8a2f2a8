/*
 * Contract for swiping list rows. Implementers decide per position whether a row may swipe, which
 * movement flags its holder gets and which PatientRowState a swipe maps to, then clear views and
 * react once the swipe ends. DefaultImpls supplies fallbacks that take the callback as their first
 * argument.
 */
package com.brivitra.clinical.trackboard.common.listeners;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.trackboard.common.PatientRowState;

import kotlin.jvm.internal.Intrinsics;

public interface TouchCallback {
    boolean canSwipeAt(int position);

    void clearViews();

    int getMovementFlags(RecyclerView.ViewHolder viewHolder);

    PatientRowState getSwipeAction(RecyclerView.ViewHolder viewHolder);

    void onSwipeFinished();

    public static final class DefaultImpls {
        public static int getMovementFlags(TouchCallback touchCallback, RecyclerView.ViewHolder viewHolder) {
            Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
            // No drag directions, swipe to the left only
            return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT);
        }

        public static PatientRowState getSwipeAction(TouchCallback touchCallback, RecyclerView.ViewHolder viewHolder) {
            Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
            // A null result means the swipe maps to no row state.
            return null;
        }
    }
}
