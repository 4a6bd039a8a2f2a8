/*
 * Fills a shape with the drawable's own paint, set to white, and then draws the same shape's
 * outline again with a separate stroke paint while the stroke flag is on. The corner-radius
 * constructors build a RoundRectShape, and every constructor path ends in initPaint. initPaint
 * sets both paints, turns the stroke on and sets a width of 1. dpToPx converts density-independent
 * sizes into the pixel values that the radius and width setters expect.
 */
package com.brivitra.haiku.android.infrastructure.borders;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.TypedValue;

public class BorderDrawable extends ShapeDrawable {

    /**
     * Set by its initializer after the superclass constructor returns, which is why initPaint runs
     * from the constructor bodies, where this paint already exists.
     */
    private Paint strokePaint = new Paint();
    private boolean strokeEnabled;

    public BorderDrawable(Shape shape) {
        super(shape);
        initPaint();
    }

    public BorderDrawable() {
        super();
        initPaint();
    }

    public BorderDrawable(float radius) {
        this(radius, radius, radius, radius);
    }

    public BorderDrawable(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // RoundRectShape takes an x and a y radius per corner, clockwise from the top left, so
        // each radius is written twice: a radius of 8 gives eight values of 8 and circular
        // corners.
        this(new RoundRectShape(new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft}, null, null));
    }

    private void initPaint() {
        Paint circlePaint = getPaint();
        circlePaint.setColor(Color.WHITE);

        Paint strokePaint = getStrokePaint();
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        setStrokeEnabled(true);
        // Paint stroke widths are in pixels, so this is 1 px on every screen; pass the result of
        // dpToPx for a density-scaled width.
        setStrokeWidth(1);
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public float getStrokeWidth() {
        return getStrokePaint().getStrokeWidth();
    }

    public boolean isStrokeEnabled() {
        return strokeEnabled;
    }

    public void setStrokeEnabled(boolean enabled) {
        strokeEnabled = enabled;
    }

    public void setStrokeWidth(float w) {
        getStrokePaint().setStrokeWidth(w);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // The fill is drawn first so the outline lands on top of it; a stroke is centred on the
        // shape edge, so half its width falls outside the fill.
        super.onDraw(shape, canvas, paint);
        if (isStrokeEnabled()) {
            shape.draw(canvas, strokePaint);
        }
    }

    public static float dpToPx(float dp, Resources resources){
        // At a display density of 2.0, 1.5 dp becomes 3 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
