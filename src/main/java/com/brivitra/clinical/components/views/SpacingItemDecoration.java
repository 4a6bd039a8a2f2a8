/*
 * A RecyclerView item decoration that adds a fixed gap to the right and bottom of every item. One
 * constructor takes dp values and converts them to pixels using the screen density; the other
 * takes pixels directly. Both round to whole pixels once, and getItemOffsets reuses those values
 * for every item.
 */
package com.brivitra.clinical.components.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Provides default spacing for a {@link RecyclerView}.
 * Spacing is defined with the format of: horizontal = width, vertical = height.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpacing;
    private int horizontalSpacing;

    public SpacingItemDecoration(Context context, int vertical, int horizontal) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // For example, vertical 8 dp at density 2.0 becomes 16.0 px; the argument order is
        // vertical first, then horizontal.
        setSpacing(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, vertical, metrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, horizontal, metrics
            )
        );
    }

    /**
     * @param vertical   Vertical padding in pixels.
     * @param horizontal Horizontal padding in pixels.
     */
    public SpacingItemDecoration(float vertical, float horizontal) {
        setSpacing(vertical, horizontal);
    }

    private void setSpacing(float vertical, float horizontal) {
        // Math.round rounds halves up, so 2.5 px becomes 3.
        verticalSpacing = Math.round(vertical);
        horizontalSpacing = Math.round(horizontal);
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        // out.set below overwrites whatever super wrote, so only the right and bottom get spacing,
        // and the last item gets it as well.
        super.getItemOffsets(out, view, parent, state);

        // bottom/right spacing
        out.set(0, 0, horizontalSpacing, verticalSpacing);
    }
}
