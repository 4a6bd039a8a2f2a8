/*
 * The data of a tooltip event (HostEvent.ToolTip): the screen rectangle the tooltip points at and
 * its text.
 */
package com.brivitra.haiku.android.common;

import android.graphics.Rect;

public class TooltipRequest {
    public final Rect targetRect;
    public final CharSequence text;

    public TooltipRequest(Rect targetRect, CharSequence text) {
        this.targetRect = targetRect;
        this.text = text;
    }
}
