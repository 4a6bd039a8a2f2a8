/*
 * A RecyclerView whose height is capped at a value read from XML. The value is read once in the
 * constructor. Every measure pass replaces the parent's height constraint with an at-most limit of
 * that many dp, converted to pixels.
 */
package com.brivitra.clinical.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.components.StyleableResIds;
import com.brivitra.haiku.android.text.ViewUtils;

/**
 * Recycler view implementation designed to handle wrapping of height
 * and limit the maximum height of that view.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // pull max height from styleable resources
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes( attrs, StyleableResIds.chipAttrs, 0, 0);

        try {
            // Defaults to 100 when the attribute is absent; onMeasure treats the value as dp.
            maxHeight = a.getInteger(StyleableResIds.styleIndex, 100);
        } finally {
            a.recycle();
        }
    }

    /**
     * The incoming heightSpec is always discarded, so even an exact height from the parent is
     * replaced. AT_MOST still lets the list be shorter than the cap when its content is shorter.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        // limit height to the configured maximum
        heightSpec = MeasureSpec.makeMeasureSpec(
            ViewUtils.dpToPx(getContext(), maxHeight), MeasureSpec.AT_MOST
        );

        super.onMeasure(widthSpec, heightSpec);
    }
}
