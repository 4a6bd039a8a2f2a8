/*
 * Fills its bounds with one paint, then covers a strip of fixed width along the right edge with a
 * second paint. The paints are handed out live, so callers recolor them directly and must
 * invalidate afterward; both start with the Paint default color.
 */
package com.brivitra.clinical.brain.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * EdgeBarDrawables fill their bounds with a background paint and draw a bar of a fixed width
 * along the right edge of those bounds.
 */
final class EdgeBarDrawable extends Drawable {
    private final int barWidth;
    private final Paint backgroundPaint;
    private final Paint barPaint;
    /**
     * Recomputed on every bounds change, and empty until the first one.
     */
    private Rect barRect;


    public EdgeBarDrawable(final int barWidth) {
        super();
        this.barWidth = barWidth;
        backgroundPaint = new Paint();
        barPaint = new Paint();
        barRect = new Rect();
    }

    public final Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    public final Paint getBarPaint() {
        return barPaint;
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.drawRect(getBounds(), backgroundPaint);
        // Drawn second so the bar covers the background beneath it.
        canvas.drawRect(barRect, barPaint);
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        // Clamping keeps the bar inside narrow bounds: bounds 0 to 6 with a 10px bar give a bar
        // from 0 to 6 that covers everything.
        barRect.set(Math.max(bounds.left, bounds.right - barWidth), bounds.top,
                    bounds.right, bounds.bottom);
    }

    @Override
    public void setAlpha(final int i) {
        backgroundPaint.setAlpha(i);
        barPaint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        barPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }
    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

}
