/*
 * Paints a frame layout's background as two stacked halves, each filled with its own color and
 * carrying a bar along its right edge, and gives lazy access to a child time label. The color
 * setters reach into the halves of one shared SplitDrawable, change the live Paint and then
 * invalidate the outer drawable so the view redraws.
 */
package com.brivitra.clinical.brain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.clinical.brain.BrainDimensionIds;
import com.brivitra.clinical.brain.BrainIds;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * TimelineViews draw a background split into a top and a bottom half, each with its own
 * background color and an edge bar.
 */
public final class TimelineView extends FrameLayout {
    private final SplitDrawable backgroundDrawable;
    private final Lazy<TextView> timeTextLazy;

    public TimelineView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Dimension resources resolve to fractional pixels, and the cast truncates them, so 3.75px
        // becomes a 3px bar.
        backgroundDrawable = new SplitDrawable((int) context.getResources().getDimension(BrainDimensionIds.edgeBarWidth));
        timeTextLazy = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public TextView invoke() {
                // Runs once, on the first getTimeTextView call, so that call must come after the
                // children exist; the result is kept for later calls.
                return (TextView) findViewById(BrainIds.timeText);
            }
        });

        // The view sizes its background to itself, which triggers the split into halves in
        // SplitDrawable.
        setBackground(backgroundDrawable);
    }

    public TimelineView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final int getBottomBackgroundColor() {
        return backgroundDrawable.getBottomHalf().getBackgroundPaint().getColor();
    }

    public final int getBottomBarColor() {
        return backgroundDrawable.getBottomHalf().getBarPaint().getColor();
    }

    public final int getTopBackgroundColor() {
        return backgroundDrawable.getTopHalf().getBackgroundPaint().getColor();
    }

    public final int getTopBarColor() {
        return backgroundDrawable.getTopHalf().getBarPaint().getColor();
    }

    @Override
    public void setBackgroundColor(final int color) {
        // Overriding keeps the split drawable in place; the inherited method would install a plain
        // color drawable instead.
        setTopBackgroundColor(color);
        setBottomBackgroundColor(color);
    }

    public final void setBottomBackgroundColor(final int color) {
        backgroundDrawable.getBottomHalf().getBackgroundPaint().setColor(color);
        // The halves have no drawable callback, so only invalidating the outer drawable reaches
        // this view; all four setters do this.
        backgroundDrawable.invalidateSelf();
    }

    public final void setBottomBarColor(final int color) {
        backgroundDrawable.getBottomHalf().getBarPaint().setColor(color);
        backgroundDrawable.invalidateSelf();
    }

    public final void setTopBackgroundColor(final int color) {
        backgroundDrawable.getTopHalf().getBackgroundPaint().setColor(color);
        backgroundDrawable.invalidateSelf();
    }

    public final void setTopBarColor(final int color) {
        backgroundDrawable.getTopHalf().getBarPaint().setColor(color);
        backgroundDrawable.invalidateSelf();
    }

    public final TextView getTimeTextView() {
        // Invokes the internal lazy loader.
        Lazy<TextView> lazy = timeTextLazy;
        TextView textView = (TextView) lazy.getValue();
        return textView;
    }

}
