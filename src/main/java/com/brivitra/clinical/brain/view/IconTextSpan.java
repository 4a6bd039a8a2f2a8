/*
 * Replaces a text range with the text drawn after a leading icon and a second icon, reserving
 * horizontal room for both and growing the line's ascent and descent so a tall leading icon fits.
 * getSize reports the width as left padding, both icon widths, text width and right padding, and
 * it adjusts the font metrics. draw paints the leading icon, then the second icon beside it, then
 * the text, which it cuts short with an ellipsis when it would pass the clip width.
 */
package com.brivitra.clinical.brain.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * IconTextSpans are {@link ReplacementSpan}s that draw their text after an optional leading icon
 * and an optional trailing icon, eliding the text with an ellipsis when it would not fit within
 * the canvas.
 */
public final class IconTextSpan extends ReplacementSpan {
    private final Drawable leadingIcon;
    private final int leadingWidth;
    private final Rect padding;
    private final Drawable trailingIcon;
    private final int trailingWidth;


    /**
     *
     * @param leadingIcon Icon to place at the start of this span.
     * @param padding Padding to apply around this span.
     * @param fallbackTrailingWidth Width to reserve when there is no trailing icon.
     * @param trailingIcon Icon to place after the leading icon, before the text.
     */
    public IconTextSpan(final Drawable leadingIcon, final Rect padding,
                        final int fallbackTrailingWidth,
                        final Drawable trailingIcon) {
        super();

        this.leadingIcon = leadingIcon;
        this.padding = padding;
        this.trailingIcon = trailingIcon;

        // Ensure that the drawables are properly sized.
        ensureBounds(leadingIcon);
        // Bounds must be settled before the widths below are read from them.
        ensureBounds(trailingIcon);
        // Room for the second icon is reserved even when it is null, using the fallback width.
        trailingWidth = trailingIcon != null ? trailingIcon.getBounds().width()
                                             : fallbackTrailingWidth;
        leadingWidth = leadingIcon != null ? leadingIcon.getBounds().width() : 0;
    }

    /**
     * Adjusts the provided font metrics object based on our internal properties and what we know
     * about the provided {@link Paint}.
     */
    private Paint.FontMetricsInt adjustFontMetrics(final Paint.FontMetricsInt fm, final Paint paint) {
        if (fm != null) {
            int top = padding.top;
            int bottom = padding.bottom;
            final int ascent = (int) paint.ascent();
            final int descent = (int) paint.descent();

            // If we have an icon, make sure that the padding that we have includes enough margin
            // on the top and bottom that we can draw our icon without touching any other lines.
            if (leadingIcon != null) {
                final int height = leadingIcon.getBounds().height();
                final int fontHeight = Math.abs(ascent) + Math.abs(descent);
                final int padHeight = height - fontHeight;
                if (padHeight > 0) {
                    // Example: a 24px icon over ascent -14 and descent 4 gives fontHeight 18 and
                    // padHeight 6, so 3px is added above and 3px below; an odd excess loses a
                    // pixel to integer division.
                    top += padHeight / 2;
                    bottom += padHeight / 2;
                }
            }

            // Ascent is negative, so subtracting top pushes it upward: with top and bottom of 5,
            // ascent -14 and descent 4 become -19 and 9.
            fm.ascent = ascent - top;
            fm.descent = descent + bottom;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return fm;
    }

    /**
     * Draws the trailing icon, if set.
     */
    private void drawTrailingIcon(final Canvas canvas, final float x,
                                  final float y, final float top, final float bottom) {
        if (trailingIcon == null) {
            return;
        }

        canvas.save();
        // Offsets by half the icon height from the line top that draw receives, so the icon's
        // vertical center sits on that top edge.
        final float yIconOffset = top - (trailingIcon.getBounds().height() / 2);
        // Sits right after the leading icon, which is why the text is shifted past both widths.
        canvas.translate(x + padding.left + leadingWidth, yIconOffset);
        trailingIcon.draw(canvas);
        canvas.restore();
    }

    /**
     * If requested, draws a leading icon. Otherwise does nothing.
     */
    private void drawLeadingIcon(final Canvas canvas, final float x, final float y,
                                 final Paint paint) {
        if (leadingIcon == null) {
            return;
        }

        canvas.save();
        // Move the icon up into the margin created where necessary.
        final float fontHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());
        final float padHeight = leadingIcon.getBounds().height() - fontHeight;
        // Splits the icon's extra height evenly above the ascent and below the descent. Example:
        // baseline 100, ascent -14 and padHeight 6 give top 83, so a 24px icon spans 83 to 107
        // around text spanning 86 to 104; a shorter icon gives a negative padHeight and is
        // centered the same way.
        final float top = y + paint.getFontMetricsInt().ascent - (padHeight / 2);
        canvas.translate(x + padding.left, top);
        leadingIcon.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the replacement text for this partially elided string on the provided {@link Canvas}.
     */
    private void drawTextFitted(final Canvas canvas, final CharSequence text, final int start,
                                final int end, final float x, final float y, final Paint paint) {
        if (text == null) {
            return;
        }

        final int canvasWidth = canvas.getClipBounds().width();
        final float left = x + padding.left + leadingWidth + trailingWidth;
        final float right = left + measureTextWidth(paint, text, start, end) + padding.right;
        // Example: clip width 200, left 40, text 150 and right padding 8 give right 198, so the
        // whole text is drawn.
        if (right <= canvasWidth) {
            canvas.drawText(text, start, end, left, y, paint);
        } else {
            final String ellipsis = "\u2026";
            final float textWidthCapacity =
                    canvasWidth - left - paint.measureText(ellipsis) - padding.right;
            final int textLen = paint.breakText(text, start, end, true, textWidthCapacity, null);
            final int textEndPos = start + textLen;
            canvas.drawText(text, start, textEndPos, left, y, paint);
            final float ellipsisOffset = paint.measureText(text, start, textEndPos);
            canvas.drawText(ellipsis, left + ellipsisOffset, y, paint);
        }
    }

    /**
     * Ensure that the provided {@link Drawable} has proper bounds.
     */
    private void ensureBounds(final Drawable d) {
        if (d == null) {
            return;
        }
        // Only a drawable lacking width or height gets its intrinsic size; bounds the caller has
        // already set are kept.
        if (d.getBounds().width() == 0 || d.getBounds().height() == 0) {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
    }

    /**
     * Measures the provided text using the provided {@link Paint}, rounded up.
     */
    private int measureTextWidth(final Paint paint, final CharSequence text,
                                 final int start, final int end) {
        return (int) Math.ceil(paint.measureText(text, start, end));
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end,
                     final float x, final int top, final int y, final int bottom,
                     final Paint paint) {
        drawLeadingIcon(canvas, x, y, paint);
        drawTrailingIcon(canvas, x, y, top, bottom);
        drawTextFitted(canvas, text, start, end, x, y, paint);
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end,
                       Paint.FontMetricsInt fm) {
        // fm may be null when only the width is needed, and the metrics are then left alone.
        adjustFontMetrics(fm, paint);
        // Must match the layout in drawTextFitted, where the text starts past the left padding and
        // both icon widths.
        int totalSize = padding.left + leadingWidth + trailingWidth;
        totalSize += Math.round(paint.measureText(text, start, end));
        totalSize += padding.right;
        return totalSize;
    }

}
