/*
 * Draws a horizontal bar comparing an ordered dose with its recommended maximum: a left segment
 * sized by the max-to-ordered ratio, a right segment showing the overdose percent, triangle
 * markers, and labels above and below. bindModel computes the values and localized strings from a
 * CriticalDoseAlertModel and invalidates. onMeasure derives the vertical layout (titleHeight,
 * barTop, barBottom) and markerX, which onDraw then reads. Until bindModel runs, orderedDose is
 * null, so onDraw draws nothing and onMeasure passes the raw height spec through.
 */
package com.brivitra.clinical.alerts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.clinical.model.interactions.CriticalDoseAlertModel;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

public class OverdoseBar extends View {
    private Context context;
    private Paint markerPaint;
    private Paint labelPaint;
    private Paint percentPaint;
    private Paint remainingPaint;
    private Paint overdosePaint;
    private float density;
    private String recommendedMaxText;
    private String orderedDoseText;
    private String orderedAmountText;
    private String footerText;
    private String unitText;
    private String percentText;
    /**
     * Height of the wrapped recommended-max label; onDraw uses it as that label's baseline, raised
     * by the descent.
     */
    private int  titleHeight;
    /**
     * Width of the percent label plus 2 dp; onDraw uses it to keep the left segment from crowding
     * the percent label.
     */
    private int markerX;
    private int barTop;
    private int barBottom; //computed in onMeasure
    private double recommendedMaxValue;
    private double orderedValue;
    private Dose recommendedMaxDose;
    private Dose orderedDose;
    private DateFormatter numberFormatter;
    private int overdosePercent;

    public OverdoseBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        remainingPaint = new Paint();
        remainingPaint.setColor(context.getResources().getColor(AlertColors.alertPrimary));
        overdosePaint = new Paint();
        overdosePaint.setColor(context.getResources().getColor(AlertColors.alertSecondary));
        density = context.getResources().getDisplayMetrics().density;
        markerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.BLACK);
        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        markerPaint.setAntiAlias(true);
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        labelPaint.setTextSize(toPixels(12));
        labelPaint.setColor(Color.BLACK);
        percentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        percentPaint.setTextSize(toPixels(14));
        percentPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        percentPaint.setColor(Color.WHITE);
    }

    /**
     * A range dose uses its upper bound; otherwise the amount string is parsed, and a non-numeric
     * amount throws NumberFormatException.
     */
    private double getDoseValue(Dose dose) {
        if (dose.isRange()) {
            return dose.getUpperBound().doubleValue();
        }
        return Double.parseDouble(dose.getAmount());
    }

    /**
     * Counts lines by asking breakText how many characters fit in maxWidth from each offset, then
     * multiplies by the line height |ascent|+|descent|, rounded up. Example: 3 lines with ascent
     * -11 and descent 3 gives 42. The loop runs while offset < length, so an empty string gives
     * height 0.
     */
    private int measureWrappedHeight(String str, int maxWidth, Paint paint) {
        int numLines = 0;
        int offset = 0;
        int charsUntilMax = str.length();
        while (offset < charsUntilMax) {
            int advance = paint.breakText(str, offset, charsUntilMax, true, maxWidth, null);
            if (advance <= 0) {
                break; // nothing fits the width, avoid looping forever
            }
            offset += advance;
            ++numLines;
        }
        return (int) Math.ceil(numLines * (Math.abs(paint.descent()) + Math.abs(paint.ascent())));
    }

    /**
     * Tight glyph bounds plus bounds.left, capped at maxWidth; onDraw relies on a result equal to
     * the cap as a sign that the text did not fit.
     */
    private int measureTextWidth(String str, int maxWidth, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        return Math.min(maxWidth, bounds.width() + bounds.left); //width doesn't appear to include side-bearing, add here
    }

    private int toPixels(int count) {
        return (int) Math.ceil(density * count);
    }

    public void drawTriangle(Point point0, Point point1, Point point2, Canvas canvas, Paint paint) {
        Path p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);
        p.moveTo(point0.x, point0.y);
        p.lineTo(point1.x, point1.y);
        p.lineTo(point2.x, point2.y);
        p.close();
        canvas.drawPath(p, paint);
    }

    /**
     * The dose values, percent and all label strings are computed here so onMeasure and onDraw
     * only read fields.
     */
    public void bindModel (CriticalDoseAlertModel model, DateFormatter dateFormatter) {
        numberFormatter = dateFormatter;
        recommendedMaxDose = model.getRecommendedMaxDose();
        orderedDose = model.getOrderedDose();
        recommendedMaxValue = getDoseValue(recommendedMaxDose);
        orderedValue = getDoseValue(orderedDose);
        // Percent over the maximum, rounded up. Example: max 100 and ordered 150 give 50. A max of
        // 0 divides by zero in double arithmetic, and the int cast then gives Integer.MAX_VALUE
        // for a positive excess.
        overdosePercent = (int) Math.ceil(((orderedValue - recommendedMaxValue) / recommendedMaxValue) * 100);
        MeasurableLocalizer localizer = new MeasurableLocalizer(dateFormatter);
        // A zero dose in the ordered unit is localized only to get the unit label drawn at the
        // bottom left.
        Dose unit = new Dose("0", orderedDose.getCategoryUnit());
        unitText = localizer.getLocalization(unit);
        recommendedMaxText = context.getString(ResourceIds.recommendedMaxDoseLabel, localizer.getLocalization(recommendedMaxDose));
        orderedDoseText = context.getResources().getString(ResourceIds.orderedDoseLabel, localizer.getLocalization(orderedDose));
        orderedAmountText = localizer.getLocalization(orderedDose);
        footerText = context.getResources().getString(ResourceIds.orderedDoseFooterLabel);
        percentText = context.getResources().getString(ResourceIds.overdosePercentLabel, dateFormatter.formatNumber(1.0 * overdosePercent, true, 4));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (orderedDose == null) {
            return; //unbound
        }
        // The left segment is max(max/ordered, 0.03) × width × 0.99, and the 3% floor keeps a
        // sliver visible for large overdoses. Example: width 400, max 100, ordered 150 gives about
        // 264. With markerX 150, 150 > 400-264-4, so it shrinks to 400-150-4 = 246.
        float barColWidth = (float) (Math.max(recommendedMaxValue / orderedValue, .03f) * getMeasuredWidth() * .99);
        if (markerX > getMeasuredWidth() - barColWidth - getMeasuredWidth() / 100f) {
            barColWidth = getMeasuredWidth() - markerX - getMeasuredWidth() / 100f; //collision with percent label, shrink bar to fit
        }
        // A gap of width/100 separates the segments, and the percent marker sits at the gap's
        // midpoint.
        float percentMarkerX = barColWidth + getMeasuredWidth() / 200f;
        float barJoinWidth = barColWidth + getMeasuredWidth() / 100f;
        canvas.drawRect(0, barTop, barColWidth, barBottom, overdosePaint);
        canvas.drawRect(barJoinWidth, barTop, getMeasuredWidth(), barBottom, remainingPaint);
        // The triangles' x offsets of 14 and 7 are raw pixels, while their y offsets are in dp.
        drawTriangle(new Point(0, barBottom + toPixels(8)), new Point(14, barBottom + toPixels(8)), new Point(7, barBottom + toPixels(1)), canvas, markerPaint);
        drawTriangle(new Point(getMeasuredWidth() - 14, barBottom + toPixels(8)), new Point(getMeasuredWidth(), barBottom + toPixels(8)), new Point(getMeasuredWidth() - 7, barBottom + toPixels(1)), canvas, markerPaint);
        drawTriangle(new Point((int) percentMarkerX, barTop - toPixels(1)), new Point((int) percentMarkerX - 7, barTop - toPixels(8)), new Point((int) percentMarkerX + 7, barTop - toPixels(8)), canvas, markerPaint);
        int recommendedTextWidth = measureTextWidth(recommendedMaxText, getMeasuredWidth(), labelPaint);
        int unitTextWidth = measureTextWidth(unitText, getMeasuredWidth() / 2, labelPaint);
        int orderedTextWidth = measureTextWidth(orderedDoseText, getMeasuredWidth() - unitTextWidth - toPixels(8), labelPaint);
        // The recommended-max label is centered over the marker and clamped so it never starts
        // left of 0.
        canvas.drawText(recommendedMaxText, Math.max(percentMarkerX - recommendedTextWidth / 2, 0), titleHeight - (int) Math.ceil(labelPaint.descent()), labelPaint);
        // Centers the percent label within the right segment.
        float percentTextXPos = barJoinWidth + (getMeasuredWidth() - barJoinWidth) / 2f - measureTextWidth(percentText, getMeasuredWidth(), percentPaint) / 2;
        canvas.drawText(percentText, percentTextXPos, barBottom - (int) Math.ceil(percentPaint.descent()) - 2, percentPaint);
        // Equality with the cap means the ordered label does not fit beside the unit label. In
        // that case the amount alone goes on the unit line and the footer on a final line;
        // otherwise unit and full label share the bottom line.
        if (orderedTextWidth == getMeasuredWidth() - unitTextWidth - toPixels(8)) { //footer exists
            // unitTextWidth is reused here to hold the width of the amount text.
            unitTextWidth = measureTextWidth(orderedAmountText, getMeasuredWidth() - unitTextWidth - toPixels(8), labelPaint);
            int footerTextWidth = measureTextWidth(footerText, getMeasuredWidth(), labelPaint);
            canvas.drawText(orderedAmountText, getMeasuredWidth() - unitTextWidth, getMeasuredHeight() - measureWrappedHeight(footerText, getMeasuredWidth(), labelPaint) - (int) Math.ceil(labelPaint.descent()), labelPaint);
            canvas.drawText(unitText,0, getMeasuredHeight() - measureWrappedHeight(footerText, getMeasuredWidth(), labelPaint) - (int) Math.ceil(labelPaint.descent()), labelPaint);
            canvas.drawText(footerText, getMeasuredWidth() - footerTextWidth, getMeasuredHeight() - (int) Math.ceil(labelPaint.descent()), labelPaint);
        }
        else {
            canvas.drawText(unitText,0, getMeasuredHeight() - (int) Math.ceil(labelPaint.descent()), labelPaint);
            canvas.drawText(orderedDoseText, getMeasuredWidth() - orderedTextWidth, getMeasuredHeight() - (int) Math.ceil(labelPaint.descent()), labelPaint);
        }
    }

    /**
     * Stacks, top to bottom: the wrapped title, 10 dp, the bar (percent-text height plus 4 px), 10
     * dp, then the ordered label wrapped in the width left beside the unit label. Example at
     * density 1, with title 16, percent 20 and ordered 16, gives barTop 26, barBottom 50 and a
     * height of 76.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // while unbound, the height spec is passed through as the height
        int measuredHeight = heightMeasureSpec;
        if (orderedDose != null) {
            int reservedOrderedTextWidth = measuredWidth - measureTextWidth(unitText, measuredWidth / 2, labelPaint) - toPixels(8);
            measuredHeight = measureWrappedHeight(recommendedMaxText, measuredWidth, labelPaint);
            titleHeight = measuredHeight;
            measuredHeight += toPixels(10);
            barTop = measuredHeight;
            measuredHeight += measureWrappedHeight(percentText, measuredWidth, percentPaint) + 4;
            markerX = measureTextWidth(percentText, measuredWidth, percentPaint) + toPixels(2);
            barBottom = measuredHeight;
            measuredHeight += toPixels(10);
            measuredHeight += measureWrappedHeight(orderedDoseText, reservedOrderedTextWidth, labelPaint);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
