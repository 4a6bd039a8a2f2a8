/*
 * A tooltip laid over an activity's content: its text in a bubble just below the view it explains
 * (the target rectangle, in the content's coordinates), kept inside the content's width.
 */
package com.brivitra.haiku.android.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TooltipView extends FrameLayout {
    private final TextView textView;
    private final Rect targetRect = new Rect();

    public TooltipView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setBackgroundColor(Color.DKGRAY);
        textView.setTextColor(Color.WHITE);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTargetRect(Rect rect) {
        targetRect.set(rect);
        requestLayout();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = textView.getMeasuredWidth();
        int x = Math.max(0, Math.min(targetRect.left, (right - left) - width));
        textView.layout(x, targetRect.bottom, x + width, targetRect.bottom + textView.getMeasuredHeight());
    }
}
