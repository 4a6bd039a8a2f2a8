/*
 * Reserves space for a divider under each RecyclerView item and draws it there, optionally
 * skipping the last adapter position. getItemOffsets and onDrawOver both read showLastDivider each
 * time they run, so the space and the drawing follow the same rule.
 */
package com.brivitra.clinical.controls.sectioned;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private boolean showLastDivider;

    public DividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space equal to the divider's intrinsic height is added below every item except the last
        // adapter position, unless showLastDivider is set.
        if (showLastDivider || parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        if (parent.getAdapter() == null) {
            return;
        }

        // With 5 items and showLastDivider false, this is 3, so positions 0 to 3 get a divider and
        // position 4 does not.
        int finalItemIndex = showLastDivider
            ? parent.getAdapter().getItemCount() - 1
            : parent.getAdapter().getItemCount() - 2;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= finalItemIndex) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider spans the parent's width less its padding. It is placed below the
                // child's bottom margin, offset by its own intrinsic height.
                int top = child.getBottom() + params.bottomMargin + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, top);
                divider.draw(c);
            }
        }
    }
}
