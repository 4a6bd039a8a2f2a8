/*
 * A ViewPager whose swipe paging can be turned off and on. While swiping is off, both touch
 * methods return false without consulting ViewPager, so drags never page; pages can still be
 * changed in code.
 */
package com.brivitra.clinical.controls.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Custom {@link ViewPager} implementation which optionally disables swipe functionality
 */
public class ViewPagerToggleableSwipe extends ViewPager {

    private boolean swipeEnabled = true;

    public ViewPagerToggleableSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits while disabled, so the pager never intercepts and its children keep
        // receiving the touches.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    /**
     * Allows swiping between panels to be enabled and disabled
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
