/*
 * The message pager: a ViewPager whose page changes by swiping can be switched off.
 */
package com.brivitra.inbasket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class IBPager extends ViewPager {
    /**
     * The flag starts true, so swiping works until setAllowPageChange(false) is called.
     */
    private boolean allowPageChange = true;

    public IBPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowPageChange(boolean allow) {
        allowPageChange = allow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the flag is false, super is never called and false is returned, so the pager never
        // takes touches from its pages.
        return allowPageChange && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed; only touch is blocked, and code can still
        // change the page.
        return allowPageChange && super.onTouchEvent(event);
    }
}
