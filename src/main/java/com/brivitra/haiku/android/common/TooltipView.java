/*
 * The overlay a HaikuActivity lays over its content frame to show a tooltip: the text in a bubble
 * below the target rectangle (above it when there is no room below), kept inside the overlay.
 */
package com.brivitra.haiku.android.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TooltipView extends FrameLayout {
    private final TextView textView;
    private Rect targetRect = new Rect();

    public TooltipView(Context context) {
        super(context);
        textView = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(0xE0303030);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTargetRect(Rect targetRect) {
        this.targetRect = new Rect(targetRect);
        requestLayout();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int textWidth = textView.getMeasuredWidth();
        int textHeight = textView.getMeasuredHeight();
        int x = Math.max(0, Math.min(targetRect.centerX() - textWidth / 2, width - textWidth));
        int y = targetRect.bottom + textHeight <= height ? targetRect.bottom : targetRect.top - textHeight;
        y = Math.max(0, y);
        textView.layout(x, y, x + textWidth, y + textHeight);
    }
}
