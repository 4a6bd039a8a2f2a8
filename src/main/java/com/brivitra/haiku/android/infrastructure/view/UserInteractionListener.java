/*
 * Hears the touches a container intercepts before its children handle them.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.view.MotionEvent;

public interface UserInteractionListener {
    void onInterceptedTouchEvent(MotionEvent event);
}
