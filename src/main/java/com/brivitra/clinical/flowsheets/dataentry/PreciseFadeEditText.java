/*
 * Switches the right fading edge fully on or off, depending on whether the first line of text runs
 * past the visible content width.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.haiku.android.infrastructure.view.HaikuEditText;

/**
 * This class shows the full right fading edge only when the first line of text extends past the
 * visible area, and no fade otherwise.
 */
public class PreciseFadeEditText extends HaikuEditText {

    public PreciseFadeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        int scrollX = getScrollX();
        int contentWidth = getWidth() - getCompoundPaddingRight() - getCompoundPaddingLeft();
        // Example: with a content width of 260 and a line width of 400, the edge fades at scrollX
        // 0 but not at scrollX 140, because 400 is not less than 400.
        return (scrollX + contentWidth) < Math.floor(getLayout().getLineWidth(0)) ? 1.0F : 0.0F;
    }
}
