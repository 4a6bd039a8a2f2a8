/*
 * Tracks one touch sequence on a view to decide whether the finger has travelled far enough to
 * count as a swipe. onTouch records the press point on down, updates the current point on every
 * down or move, and latches hasMoved once the squared distance passes the squared system touch
 * slop; up and cancel clear it. cancel() suppresses tracking until the next down, and isTracking,
 * distanceSquaredFrom and getSwipeDistance all read this shared state.
 */
package com.brivitra.clinical.controls.traylayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Helper class to track the state for an in-progress touch.
 */
public class TrayDragTracker implements View.OnTouchListener {

    /**
     * Kept squared so comparisons need no square root; for example, a scaled slop of 8 pixels
     * stores 64.
     */
    private int touchSlopSquared = 0; //Distance (squared) a touch can wander before we think the user is scrolling in pixels
    private PointF downPoint = new PointF();
    private PointF currentPoint = new PointF();
    /**
     * Latched true once movement passes the slop, and it stays true for the rest of the touch even
     * if the finger returns near the press point.
     */
    private boolean hasMoved = false;
    /**
     * Set by cancel() and cleared only by the next down event, so it outlasts up and cancel
     * events.
     */
    private boolean cancelled = false;

    public TrayDragTracker(Context context) {
        super();

        ViewConfiguration vc = ViewConfiguration.get(context);
        int touchSlop = vc.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * @return The squared distance between the given point and the currently pressed point, or {@code 0} if no drag is
     * being tracked
     */
    public float distanceSquaredFrom(float x, float y) {
        // Outside an active swipe the result is 0 rather than a real distance.
        if (isTracking()) {
            return squaredDistance(x, y, getCurrentX(), getCurrentY());
        } else {
            return 0.0f;
        }
    }

    public float getSwipeDistance() {
        return distanceSquaredFrom(getDownX(), getDownY()); //Squared distance between the press and the current point
    }

    /**
     * @return The point (in the {@link View}'s coordinate space) at which the last-seen {@link MotionEvent} was pressed down
     */
    public float getDownX() {
        return this.downPoint.x;
    }

    public float getDownY() {
        return this.downPoint.y;
    }

    /**
     * @return The currently pressed point (in the {@link View}'s coordinate space) represented by the {@link MotionEvent}
     * received most recently.
     */
    public float getCurrentX() {
        return this.currentPoint.x;
    }

    public float getCurrentY() {
        return this.currentPoint.y;
    }

    /**
     * @return {@code true} if the current touch has moved beyond the touch slop and has not been cancelled; {@code false} otherwise
     */
    public boolean isTracking() {
        return this.hasMoved && !cancelled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            // Through the fall-through the press also becomes the current point, giving a distance
            // of 0, so a down alone never starts tracking.
            case MotionEvent.ACTION_DOWN: //Press
                this.cancelled = false;

                this.downPoint.x = ev.getX();
                this.downPoint.y = ev.getY();
                //Falls through so the press point also becomes the current point

            case MotionEvent.ACTION_MOVE: //Drag
                this.currentPoint.x = ev.getX();
                this.currentPoint.y = ev.getY();
                // Example: pressed at (0,0) and moved to (5,7) gives 25 + 49 = 74, which exceeds a
                // slop squared of 64, so the touch becomes a swipe.
                if (squaredDistance(getCurrentX(), getCurrentY(), getDownX(), getDownY()) > touchSlopSquared) {
                    this.hasMoved = true; //A single swipe event exceeding the touch-slop is enough to think the user is purposefully scrolling
                }
                break;
            case MotionEvent.ACTION_UP: //Release
                this.hasMoved = false;
                break;
            case MotionEvent.ACTION_CANCEL: //Cancelled
                this.hasMoved = false;
        }
        // The event is consumed only while a swipe is being tracked, so taps and sub-slop movement
        // fall through to the view's own handling.
        return this.hasMoved && !cancelled;
    }

    private float squaredDistance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return dx * dx + dy * dy;
    }
}
