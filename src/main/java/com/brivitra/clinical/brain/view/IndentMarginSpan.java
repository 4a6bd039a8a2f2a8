/*
 * Indents every line of a paragraph by one fixed pixel margin, treating the first line and the
 * rest alike, and draws nothing in the margin it reserves.
 */
package com.brivitra.clinical.brain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public final class IndentMarginSpan implements LeadingMarginSpan {
    private final int margin;

    public IndentMarginSpan(int margin) {
        this.margin = margin;
    }

    public IndentMarginSpan(int dimenId, Context context) {
        // Resolves a dimension resource to whole pixels, so the margin follows the display
        // density.
        this(context.getResources().getDimensionPixelSize(dimenId));
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Ignoring first keeps wrapped lines aligned with the opening line.
        return margin;
    }

    @Override
    public void drawLeadingMargin(Canvas c,
                                  Paint p,
                                  int x,
                                  int dir,
                                  int top,
                                  int baseline,
                                  int bottom,
                                  CharSequence text,
                                  int start,
                                  int end,
                                  boolean first,
                                  Layout layout) {
        // NO-OP: required to implement the LeadingMarginSpan interface, but we don't do anything.
    }

}
