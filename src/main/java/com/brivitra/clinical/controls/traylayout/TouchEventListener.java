/*
 * Receives the raw MotionEvents of one touch sequence with one callback per phase: the down, each
 * move, and the end as either up or cancel.
 */
package com.brivitra.clinical.controls.traylayout;

import android.view.MotionEvent;

public interface TouchEventListener
{
    /**
     * Called when a touch-down event is first seen
     */
    void onTouchDown(MotionEvent ev);

    /**
     * Called when a touch-down <em>moves</em> again
     */
    void onTouchMove(MotionEvent ev);

    /**
     * Called when a touch-down event has terminated
     */
    void onTouchUp(MotionEvent ev);

    /**
     * Called when a touch-down event has been cancelled
     */
    void onTouchCancel(MotionEvent ev);
}
