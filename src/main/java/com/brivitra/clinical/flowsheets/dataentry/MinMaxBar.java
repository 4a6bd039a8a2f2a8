/*
 * Draws a horizontal track band and, once a value is set, a thick marker whose height places the
 * value within minValue to maxValue, from bottom to top. onMeasure turns the view height into
 * pixel bounds for the track and the range, and setValue turns a value into a fraction. onDraw
 * then places the marker, using the out-of-range paint at the edges when the fraction leaves 0 to
 * 1.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;

import app.core.graphics.ColorUtils;

/**
 * This class draws a track with a marker for the entered value within its range.
 */
public class MinMaxBar extends View {

    private static int barWidthDp = 2;

    // range to map the value fraction to
    double minValue = 0, maxValue = 100;
    double fraction = 0;

    int barWidth, topMargin, trackTop, trackBottom, rangeTop, rangeBottom;
    Paint trackPaint, highPaint, midPaint, currentPaint;

    boolean hasValue = false;

    public MinMaxBar(Context context, AttributeSet attr) {
        super(context, attr);
        initPaints(context);
    }

    /**
     * Initialize the widths and colors.
     */
    private void initPaints(Context context)
    {
        float density = isInEditMode() ? 320 : context.getResources().getDisplayMetrics().density;
        // Example: a density of 2.0 gives barWidth = ceil(2 * 2.0) = 4 px and topMargin = 16 px.
        barWidth = (int) Math.ceil(barWidthDp * density);
        trackPaint = new Paint();
        trackPaint.setColor(context.getResources().getColor(ColorHighlightRes.minMaxTrack));
        highPaint = new Paint();
        highPaint.setColor(context.getResources().getColor(ColorHighlightRes.minMaxOutOfRange));
        midPaint = new Paint();
        midPaint.setColor(ColorUtils.resolveColor(getContext(), ColorRes.minMaxInRangeColor));
        topMargin = barWidth * 4;
    }

    public void hideValue()
    {
        hasValue = false;
        invalidate();
    }

    public void setRange(double min, double max)
    {
        minValue = min;
        maxValue = max;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawRect(0, trackTop, getMeasuredWidth(), trackBottom, trackPaint);
        if (hasValue)
        {
            int y;
            if (fraction < 0)
            {
                // A value below the range pins the marker to the bottom edge of the view, outside
                // the track.
                y = getHeight() - barWidth;
                currentPaint = highPaint;
            }
            else if (fraction > 1)
            {
                y = barWidth;
                currentPaint = highPaint;
            }
            else
            {
                // Example: with rangeTop 20 and rangeBottom 180, fraction 0 gives y = 180, 0.5
                // gives 100 and 1 gives 20, so larger values sit higher.
                y = rangeTop - (int) ((rangeTop - rangeBottom) * (1.0 - fraction));
                currentPaint = midPaint;
            }
            canvas.drawRect(0, y - barWidth, getMeasuredWidth(), y + barWidth, currentPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For a measured height of 200 and a barWidth of 4: trackTop 16, trackBottom 184, rangeTop
        // 20 and rangeBottom 180, so an in-range marker stays inside the track.
        trackTop = topMargin;
        trackBottom = getMeasuredHeight() - topMargin;
        rangeTop = trackTop + barWidth;
        rangeBottom = trackBottom - barWidth;
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    public void setValue(double value)
    {
        hasValue = true;
        // Uses the range as it is at call time, so setRange must come before setValue; with the
        // default 0 to 100, a value of 25 gives 0.25.
        fraction = (value - minValue) / (maxValue - minValue);
        invalidate();
    }
}
