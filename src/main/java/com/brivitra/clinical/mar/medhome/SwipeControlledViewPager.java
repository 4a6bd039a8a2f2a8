/*
 * A ViewPager whose swipe paging can be switched off at runtime. While the flag is false, both
 * touch hooks return false without calling ViewPager, so drags reach other views and pages never
 * change by gesture.
 */
package com.brivitra.clinical.mar.medhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeControlledViewPager extends ViewPager
{
    private boolean swipeEnabled= true;

    public SwipeControlledViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    public boolean isSwipeEnabled()
    {
        return swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return swipeEnabled && super.onTouchEvent(event);
    }

    public void setSwipeEnabled(boolean swipeEnabled)
    {
        this.swipeEnabled = swipeEnabled;
    }
}
