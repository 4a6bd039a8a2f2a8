/*
 * Draws a text range as a label on a pill-shaped background, padding it with one space on each
 * side. getSize measures the same padded string, so the width reserved matches the width draw
 * covers.
 */
package com.brivitra.clinical.brain.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public final class RoundedLabelSpan extends ReplacementSpan {

  private int backgroundColor;
  private int textColor;

  public RoundedLabelSpan(int backgroundColor, int textColor) {
    this.backgroundColor = backgroundColor;
    this.textColor = textColor;
  }

  @Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
      int top, int y, int bottom, Paint paint) {
    final CharSequence chartSequence = " " + text.subSequence(start, end) + " ";
    final float width = paint.measureText(chartSequence, 0, chartSequence.length());
    final RectF rect = new RectF(x, top, x + width, bottom);
    // Sets colors on the paint passed in, so that paint keeps the text color after this call.
    paint.setColor(backgroundColor);
    // Half the line height as the radius gives round ends; top 0 and bottom 31 give a radius of 15
    // after integer division.
    final float xRadius = (bottom - top) / 2;
    final float yRadius = (bottom - top) / 2;
    canvas.drawRoundRect(rect, xRadius, yRadius, paint);
    paint.setColor(textColor);
    canvas.drawText(chartSequence, 0, chartSequence.length(), x, y, paint);
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end,
      Paint.FontMetricsInt fm) {
    final CharSequence chartSequence = " " + text.subSequence(start, end) + " ";
    return Math.round(paint.measureText(chartSequence, 0, chartSequence.length()));
  }
}
