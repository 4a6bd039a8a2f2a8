/*
 * Colours a message bubble: its background becomes a rounded shape of the given colour.
 */
package com.brivitra.clinical.securechat.conversation.views;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class BubbleTinter {
    private BubbleTinter() {
    }

    public static void tint(View bubble, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(bubble.getResources().getDisplayMetrics().density * 12);
        shape.setColor(color);
        bubble.setBackground(shape);
    }
}
