/*
 * A ViewPager that ignores all touch input and always changes pages without smooth scrolling, so
 * pages move only when code calls setCurrentItem.
 */
package com.brivitra.clinical.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoSwipeViewPager extends ViewPager {
    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smooth) {
        // Drops the smooth flag and calls the one-argument version, which calls super with false,
        // so the calls do not recurse.
        setCurrentItem(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
