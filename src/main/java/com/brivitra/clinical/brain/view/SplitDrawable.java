/*
 * Splits its bounds into a top half and a bottom half, each an EdgeBarDrawable, and draws both.
 * Alpha and color filter changes go to both halves, and because the halves have no callback, this
 * drawable invalidates itself after forwarding them.
 */
package com.brivitra.clinical.brain.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class SplitDrawable extends Drawable {
    private final EdgeBarDrawable bottomHalf;
    private final EdgeBarDrawable topHalf;


    public SplitDrawable(final int barWidth) {
        super();
        this.topHalf = new EdgeBarDrawable(barWidth);
        this.bottomHalf = new EdgeBarDrawable(barWidth);
    }

    public final EdgeBarDrawable getBottomHalf() { return bottomHalf; }

    public final EdgeBarDrawable getTopHalf() { return topHalf; }

    @Override
    public void draw(final Canvas canvas) {
        // The halves get their bounds only in onBoundsChange, so nothing is drawn until bounds
        // have been set.
        topHalf.draw(canvas);
        bottomHalf.draw(canvas);
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        topHalf.setBounds(new Rect(bounds.left, bounds.top,
                                   bounds.right, bounds.height() / 2));
        // Integer division gives an odd height's extra row to the bottom half: bounds 0 to 101
        // start it at 50, making it 51 rows tall.
        bottomHalf.setBounds(new Rect(bounds.left, bounds.top + bounds.height() / 2,
                                      bounds.right, bounds.bottom));
    }

    @Override
    public void setAlpha(final int i) {
        topHalf.setAlpha(i);
        bottomHalf.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        topHalf.setColorFilter(colorFilter);
        bottomHalf.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

}
