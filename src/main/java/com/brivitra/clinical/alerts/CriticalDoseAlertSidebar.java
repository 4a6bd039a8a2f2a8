/*
 * Custom view that fills its area with the alert primary color and overlays repeating slanted
 * stripes in the stripe color. Paints and points are allocated once in the constructor and reused
 * on every draw, and dp sizes are converted to pixels with the screen density.
 */
package com.brivitra.clinical.alerts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class CriticalDoseAlertSidebar extends View {
    private Paint backgroundPaint;
    private Paint stripePaint;
    private Point stripeTopLeft;
    private Point stripeBottomLeft;
    private Point stripeRightMid;
    private Point stripeRightTop;
    private float density;

    public CriticalDoseAlertSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint = new Paint();
        stripePaint = new Paint();
        stripeTopLeft = new Point();
        stripeBottomLeft = new Point();
        stripeRightMid = new Point();
        stripeRightTop = new Point();
        density = context.getResources().getDisplayMetrics().density;
        stripePaint.setColor(context.getResources().getColor(AlertColors.alertStripe));
        backgroundPaint.setColor(getContext().getResources().getColor(AlertColors.alertPrimary));
    }

    /**
     * Rounds up so small dp values never collapse to zero pixels; for example, density 1.5 and 28
     * dp gives 42.
     */
    private int toPixels(float count) {
        return (int) Math.ceil(density * count);
    }

    /**
     * Traces the four corners in order and closes back to topLeft; EVEN_ODD only matters if the
     * outline crosses itself.
     */
    public void drawQuad(Point topLeft, Point bottomLeft, Point rightMid, Point rightTop, Canvas canvas, Paint paint) {
        Path p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);
        p.moveTo(topLeft.x, topLeft.y);
        p.lineTo(bottomLeft.x, bottomLeft.y);
        p.lineTo(rightMid.x, rightMid.y);
        p.lineTo(rightTop.x, rightTop.y);
        p.close();
        canvas.drawPath(p, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), backgroundPaint);
        // Each 28 dp band gets one stripe. The left edge runs from y+4 to y+16 dp and the right
        // edge from y to y+12 dp, so every stripe is 12 dp tall and slopes down toward the left.
        for (int y = 0; y < getMeasuredHeight(); y+= toPixels(28)) {
            stripeTopLeft.set(0, y + toPixels(4));
            stripeBottomLeft.set(0, y + toPixels(16));
            stripeRightMid.set(getMeasuredWidth(), y + toPixels(12));
            stripeRightTop.set(getMeasuredWidth(), y);
            drawQuad(stripeTopLeft, stripeBottomLeft, stripeRightMid, stripeRightTop, canvas, stripePaint);
        }
    }
}
