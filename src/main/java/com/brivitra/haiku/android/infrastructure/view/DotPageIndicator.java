/*
 * A row of page dots laid out in the subclass's indicator layout: one dot a page; the current
 * page's dot is selected and the pages seen before are activated, so a subclass's dot drawables
 * show the current and the visited pages.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public abstract class DotPageIndicator extends LinearLayout {
    private final LinearLayout dots;
    private int visitedUpTo = -1;

    public DotPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        dots = (LinearLayout) LayoutInflater.from(context).inflate(getIndicatorLayout(), this, false);
        dots.setOrientation(HORIZONTAL);
        dots.setGravity(Gravity.CENTER);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The layout (a LinearLayout) the dots are placed in. */
    protected abstract int getIndicatorLayout();

    /** One dot's view. */
    protected abstract View createIndicatorView();

    public void setItemCount(int count) {
        dots.removeAllViews();
        visitedUpTo = -1;
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            dots.addView(createIndicatorView(), params);
        }
        if (count > 0) {
            setSelectedPosition(0);
        }
    }

    public void setSelectedPosition(int position) {
        visitedUpTo = Math.max(visitedUpTo, position);
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setSelected(i == position);
            dots.getChildAt(i).setActivated(i <= visitedUpTo && i != position);
        }
    }
}
