/*
 * A request to show a tooltip over the current screen: the text, and the screen rectangle of the
 * view it explains. Sent to the resumed activity as the host's ToolTip event.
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
