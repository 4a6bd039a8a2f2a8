/*
 * Arranges child views in a single row or column, the tray, anchored at one corner, with a toggle
 * button that expands and collapses it. While collapsed, the other tray children are stacked under
 * the toggle button and made transparent. With a drag tracker set, a child can be pulled out of
 * the tray: once the drag passes the threshold it becomes positioned, its point is stored in
 * positions, and it is laid out at its margins. Dragging it back near that point releases it into
 * the tray again. onMeasure sizes the tray from unconstrained child measurements; onLayout then
 * places the tray at the button corner plus trayOffset. The children list holds tray order and is
 * kept in step by addView and onViewRemoved.
 */
package com.brivitra.clinical.controls.traylayout;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.brivitra.clinical.controls.StyleableIds;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TrayLayout extends ViewGroup {
    /**
     * A size of 0 with UNSPECIFIED mode lets each child report its natural size, unconstrained by
     * this layout's own spec.
     */
    final static int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /**
     * Holds the children that have left the tray. Each point is the drag origin plus half the
     * child's measured size, i.e. the centre of where the drag began. Having a key here is exactly
     * what isPositioned tests.
     */
    private final Map<View, Point> positions = new HashMap<View, Point>();
    /**
     * Tray order, with the toggle button at index 0 whenever one is set. bringChildToFront changes
     * only the ViewGroup's drawing order, not this list.
     */
    private final LinkedList<View> children = new LinkedList<View>();
    private LayoutTransition layoutTransition;
    private TrayLayoutListener dragListener;
    private ToggleButtonBase toggleButton;
    /**
     * Set from the tracker's result in onInterceptTouchEvent. dispatchTouchEvent reads it,
     * forwards the event to the child under the touch, then clears it.
     */
    private boolean touchIntercepted;
    private TrayStateListener listener;
    /**
     * True when the current drag began on a child still in the tray. releaseDrag uses it to choose
     * between releasing the child and sending it back to its origin.
     */
    private boolean dragActive;
    private TrayDragTracker dragHelper;
    private View draggedView;

    private TrayDirection direction = TrayDirection.Down;
    private ButtonCorner buttonCorner = ButtonCorner.TopLeft;
    /**
     * Top-left corner of the dragged child when the drag began, in this layout's coordinates.
     */
    private final Point dragOrigin = new Point();
    /**
     * Width and height come from computeTraySize during onMeasure; left and top come from
     * computeTrayRect during onLayout, which keeps the size measured before it.
     */
    private final Rect trayRect = new Rect();
    /**
     * Distance in pixels a drag must cover before a child leaves the tray. It is always compared
     * in squared form against tracker distances.
     */
    private int threshold = 0;
    /**
     * Added to the corner-anchored tray position. moveTrayTo changes it.
     */
    private final Point trayOffset = new Point();
    private boolean expanded = false;
    private int childPadding = 0;

    public TrayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * Puts the view at offset (dx, dy) from its laid-out position and animates the translation
     * back to zero. Callers pass the negated distance they just moved the view, so it appears to
     * start from its old spot and glide to the new one. The end action sets the translation to
     * zero again, so the view rests exactly at its layout position.
     */
    public static void slideBack(final View view, float dx, float dy, long duration) {
        view.setTranslationX(dx);
        view.setTranslationY(dy);

        final TimeInterpolator interpolator = new DecelerateInterpolator(1);
        ViewPropertyAnimator animator = view.animate()
                .translationX(0)
                .translationY(0)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .withLayer();
        animator.withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setTranslationX(0);
                view.setTranslationY(0);
            }
        });
    }

    /**
     * Margins serve as absolute coordinates for children outside the tray, and onLayout places
     * those children at leftMargin and topMargin. The cast depends on checkLayoutParams only
     * accepting MarginLayoutParams.
     */
    private void setChildMargins(View v, int left, int top) {
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        v.setLayoutParams(lp);
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void setupLayoutTransition() {

        // Only the change types animate; children appear and disappear without a fade, with no
        // start delay and a 300 ms duration.
        layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        layoutTransition.setDuration(300);
        layoutTransition.setStartDelay(LayoutTransition.CHANGING, 0);
        layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

        final PropertyValuesHolder left = PropertyValuesHolder.ofInt("left", 0, 1);
        final PropertyValuesHolder top = PropertyValuesHolder.ofInt("top", 0, 1);
        final PropertyValuesHolder right = PropertyValuesHolder.ofInt("right", 0, 1);
        final PropertyValuesHolder bottom = PropertyValuesHolder.ofInt("bottom", 0, 1);
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        TimeInterpolator appearInterpolator = new OvershootInterpolator(1.5f);

        // One animator with an overshoot interpolator, so moved children bounce slightly past
        // their target. The change types receive clones so each type owns its own instance.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder((Object) null, left, top, right, bottom, alpha);
        animator.setInterpolator(appearInterpolator);
        layoutTransition.setAnimator(LayoutTransition.CHANGING, animator);
        layoutTransition.setAnimator(LayoutTransition.CHANGE_APPEARING, animator.clone());
        layoutTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, animator.clone());
    }


    /**
     * Throws IllegalArgumentException for any view whose parent is not this layout, before its
     * margins or positions are touched.
     */
    private void checkChild(View child) {
        if (child.getParent() != this) {
            throw new IllegalArgumentException("Cannot move a view that is not an immediate subview of the TrayLayout");
        }
    }

    /**
     * A child goes transparent only while the tray is collapsed, and only if it is still in the
     * tray and not being dragged. Positioned and dragged children stay visible when the tray
     * collapses.
     */
    private void setChildAlpha(final View child, boolean autoAlpha) {
        boolean hideChild = autoAlpha && !isPositioned(child) && child != draggedView;
        child.setAlpha(hideChild ? 0f : 1f);
    }

    /**
     * Drags start only while the tray is expanded. A drag listener, if set, decides; otherwise
     * hasDraggingEnabled decides, and that is always true on the onTouchEvent path because it runs
     * only with a tracker.
     */
    private boolean canStartDrag(View v) {
        if (!isExpanded()) {
            return false;
        }
        if (getDragListener() != null) {
            return getDragListener().canSwipe(this, v);
        } else {
            return hasDraggingEnabled();
        }
    }

    /**
     * Without a state listener the tray can always toggle. With one, it asks about the transition
     * that would actually happen: closing if expanded, opening if not.
     */
    private boolean canToggle() {
        if (getListener() != null) {
            if (isExpanded()) {
                return getListener().canCloseTray(this);
            } else {
                return getListener().canOpenTray(this);
            }
        } else {
            return true;
        }
    }

    /**
     * Lets the drag listener veto a child leaving the tray once the threshold is passed. Without a
     * listener every child may leave.
     */
    private boolean canDragView(View v) {
        if (getDragListener() != null) {
            return getDragListener().canDrag(this, v);
        } else {
            return true;
        }
    }

    /**
     * True for children laid out in the tray: not positioned and not the view being dragged.
     * onLayout uses it to choose tray placement over margin placement.
     */
    private boolean isDraggable(View v) {
        return !isPositioned(v) && v != draggedView;
    }

    /**
     * Keeps the width and height found by computeTraySize and moves the origin to the chosen
     * corner inside the padding, then adds trayOffset. Example: measured width 400, right padding
     * 10, tray width 100, BottomRight gives x = 400 - 10 - 100 = 290.
     */
    private void computeTrayRect() {
        int x;
        int y;

        int w = trayRect.width();
        int h = trayRect.height();
        x = 0;
        y = 0;

        switch (getButtonCorner()) {
            case BottomLeft:
                x = getPaddingLeft();
                y = getMeasuredHeight() - getPaddingBottom() - h;
                break;
            case BottomRight:
                x = getMeasuredWidth() - getPaddingRight() - w;
                y = getMeasuredHeight() - getPaddingBottom() - h;
                break;
            case TopLeft:
                x = getPaddingLeft();
                y = getPaddingTop();
                break;
            case TopRight:
                x = getMeasuredWidth() - getPaddingRight() - w;
                y = getPaddingTop();
                break;
        }

        x += getTrayLayoutOffsetX();
        y += getTrayLayoutOffsetY();

        trayRect.left = x;
        trayRect.top = y;
        trayRect.right = x + w;
        trayRect.bottom = y + h;
    }


    /**
     * GONE children are skipped. Along the stacking axis, sizes are summed with childPadding added
     * after every child, including the last; across it, the largest size is kept. Example for a
     * vertical tray: heights 40 and 60 with padding 8 give 40 + 8 + 60 + 8 = 116. Positioned
     * children are counted too.
     */
    private void computeTraySize() {
        int trayWidth = 0;
        int trayHeight = 0;

        for (View child : this.children) {
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            if (getDirection().isVertical()) {
                trayWidth = Math.max(child.getMeasuredWidth(), trayWidth);
                trayHeight += child.getMeasuredHeight() + getChildPadding();
            } else {
                trayWidth += child.getMeasuredWidth() + getChildPadding();
                trayHeight = Math.max(child.getMeasuredHeight(), trayHeight);
            }
        }

        trayRect.right = trayRect.left + trayWidth;
        trayRect.bottom = trayRect.top + trayHeight;
    }

    /**
     * Does nothing if the child is already positioned, so the first recorded point is kept.
     * requestLayout makes the next pass place the child by its margins.
     */
    private void addPosition(final View child) {
        if (!isPositioned(child)) {
            final Point pos = new Point(dragOrigin.x + child.getMeasuredWidth() / 2, dragOrigin.y + child.getMeasuredHeight() / 2);
            positions.put(child, pos);
            this.requestLayout();
        }
    }

    private void removePosition(View child) {
        if (isPositioned(child)) {
            positions.remove(child);
            this.requestLayout();
        }
    }


    // Find a child of the layout at the given location
    private View findChildAt(int x, int y) {
        // Scans from the last list entry down to index 1, so later children win where they
        // overlap; index 0 is not examined. Bounds are inclusive, and only visible, enabled
        // children match. Returns null when nothing matches.
        for (int i = children.size() - 1; i > 0; i--) {
            View child = children.get(i);
            if (
                    child.getVisibility() == View.VISIBLE &&
                            child.isEnabled() &&
                            x >= child.getLeft() &&
                            x <= child.getRight() &&
                            y >= child.getTop() &&
                            y <= child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Callers pass location = origin + distance, so the result is origin + distance × factor ×
     * 0.2, where factor is cos(fraction·π/4) clamped to 0..1. Example with threshold 50 and dx 50:
     * fraction is 1 and factor ≈ 0.707, so the view moves about 7.1 px. A negative fraction gives
     * the same factor, since cosine is even. Beyond a fraction of 2, the factor clamps to 0 and
     * the view stays at its origin.
     */
    private float computeDragOffset(float location, float distance, float fraction) {
        // use the area under a cos wave to dampen out distance traveled from drag start
        float factor = Math.min(1, Math.max(0, (float) Math.cos(fraction * 3.14159 / 4)));
        float dragFactor = 0.2f;

        return location - distance + (distance * factor * dragFactor);
    }

    /**
     * Centres the child across the tray: a vertical tray centres it horizontally and a horizontal
     * tray centres it vertically. Example: tray width 100 and child width 60 shift the child right
     * by 20.
     */
    private void layoutInTray(View child, int childLeft, int childTop) {
        boolean vert = getDirection().isVertical();
        if (vert) {
            childLeft += (trayRect.width() - child.getMeasuredWidth()) / 2;
        }
        if (!vert) {
            childTop += (trayRect.height() - child.getMeasuredHeight()) / 2;
        }
        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
    }

    private void notifyChildTouchBegin(View child, MotionEvent e) {
        if (child instanceof TouchEventListener) {
            ((TouchEventListener) child).onTouchMove(e);
        }
    }

    /**
     * Called on every move with the new top-left, so the listener sees each step.
     */
    private void notifyChildDragged(View child, MotionEvent e, int childLeft, int childTop) {
        if (getDragListener() != null) {
            getDragListener().onItemMoved(this, child, childLeft, childTop);
        }
        if (child instanceof TouchEventListener) {
            ((TouchEventListener) child).onTouchCancel(e);
        }
    }

    private void notifyChildTap(View child, MotionEvent e) {
        if (child instanceof TouchEventListener) {
            ((TouchEventListener) child).onTouchDown(e);
        }
    }

    /**
     * Called when the finger lifts from a positioned child, passing the position where the child
     * rests.
     */
    private void notifyChildReleased(View child, MotionEvent e, int childLeft, int childTop) {
        if (getDragListener() != null) {
            getDragListener().onItemSettled(this, child, childLeft, childTop);
        }
        if (child instanceof TouchEventListener) {
            ((TouchEventListener) child).onTouchUp(e);
        }
    }

    /**
     * Called when a child goes back into the tray.
     */
    private void notifyChildDropped(View child, MotionEvent e) {
        if (getDragListener() != null) {
            getDragListener().onItemReleased(this, child);
        }
        if (child instanceof TouchEventListener) {
            ((TouchEventListener) child).onTouchUp(e);
        }
    }

    private void notifyExpandChanged(boolean value) {
        if (getListener() != null) {
            if (value) {
                getListener().onTrayOpened(this);
            } else {
                getListener().onTrayClosed(this);
            }
        }
    }

    /**
     * Installs or removes the shared transition only when it differs from the current one. Drags
     * turn it off so layout passes under the finger are not animated, and releases turn it back
     * on.
     */
    private void setAnimationsEnabled(boolean enabled) {
        if (enabled) {
            if (this.getLayoutTransition() != layoutTransition) {
                this.setLayoutTransition(layoutTransition);
            }
        } else {
            if (this.getLayoutTransition() != null) {
                this.setLayoutTransition(null);
            }
        }
    }

    private void setViewPositionAsDragOrigin(View child) {
        dragOrigin.x = child.getLeft();
        dragOrigin.y = child.getTop();
    }

    /**
     * Changes the state without notifying the state listener.
     */
    public void setExpandedAnimated(boolean value, boolean animated) {
        setExpandedInternal(value, animated, false);
    }

    /**
     * Returns early if the state is unchanged, so the listener never hears of a change that did
     * not happen. Notification happens only when notify is true, as on the toggle click path. On
     * collapse the toggle button is brought to front so it draws over the children stacked under
     * it.
     */
    public void setExpandedInternal(boolean value, boolean animated, boolean notify) {
        if (value == this.expanded) {
            return;
        }
        this.expanded = value;
        toggleButton.setExpanded(value);
        if (notify) {
            notifyExpandChanged(value);
        }
        setAnimationsEnabled(animated);
        this.requestLayout();
        if (!value) {
            this.bringChildToFront(toggleButton);
        }
    }


    /**
     * x and y are the new absolute offset, and dx, dy are the change from the current offset.
     * Recorded points shift by the same change so the release zone follows the tray; the margins
     * of positioned children are not changed. Example: offset 0 to 30 gives dx 30. When animated,
     * each tray child starts translated by -30 and then slides 30 px over 300 ms.
     */
    public void moveTrayTo(int x, int y, boolean animated) {
        float dx = x - getTrayLayoutOffsetX();
        float dy = y - getTrayLayoutOffsetY();

        for (Point position : positions.values()) {
            position.x += dx;
            position.y += dy;
        }

        trayOffset.x = x;
        trayOffset.y = y;

        if (animated) {
            for (View child : children) {
                if (isDraggable(child)) {
                    slideBack(child, -dx, -dy, 300);
                }
            }
        }

        requestLayout();
    }

    /**
     * An index below 0 means append. A toggle button always goes to index 0 of children, and a
     * second one throws IllegalStateException. Other views asked for index 0 go to index 1. The
     * ViewGroup still receives the original index, so its order can differ from children.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int pos = index;

        if (pos < 0) {
            pos = this.getChildCount();
        }

        if (child instanceof ToggleButtonBase) {
            if (getToggleButton() != null) {
                throw new IllegalStateException("TrayLayout toggle button is already set!");
            }
            toggleButton = (ToggleButtonBase) child;
            pos = 0;
        } else if (pos == 0 && getToggleButton() != null) {
            pos = 1; // toggle button is always element 0
        }

        children.add(pos, child);
        super.addView(child, index, params);
    }

    /**
     * MarginLayoutParams are required because setChildMargins and onLayout cast to them; other
     * params are converted by generateLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Normal dispatch runs first; the intercepted case below only adds a tap notification for
        // the child under the touch.
        boolean handled = super.dispatchTouchEvent(ev);

        // MotionEvents that get intercepted don't get sent to the children automatically.
        // If we intercepted this event, send it to the associated view
        if (touchIntercepted) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            View child = findChildAt(x, y);

            // notify the touched child
            if (child != null) {
                notifyChildTap(child, ev);
            }

            touchIntercepted = false;
        }

        return handled;
    }


    /**
     * Cancel dragging for the currently dragged view.
     * A view that was dragged out of the tray is released back into it; otherwise the view
     * is moved back to its drag origin.
     *
     * @return True if the view was released back into the tray.
     */
    public boolean releaseDrag() {
        // A drag that began in the tray is released back into it; releaseChild also cancels the
        // tracker and clears draggedView. A drag that began on a positioned child moves it back to
        // dragOrigin instead. The return value reports which case applied.
        if (draggedView != null) {
            if (dragActive) {
                releaseChild(draggedView, true);
            } else {
                dragChildTo(draggedView, dragOrigin.x, dragOrigin.y, true);
            }
            if (dragHelper != null) {
                dragHelper.cancel();
            }
            draggedView = null;
            return dragActive;
        }
        return false;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }


    public ButtonCorner getButtonCorner() {
        return buttonCorner;
    }

    public int getChildPadding() {
        return childPadding;
    }


    public TrayDirection getDirection() {
        return direction;
    }

    public TrayLayoutListener getDragListener() {
        return dragListener;
    }

    public TrayStateListener getListener() {
        return listener;
    }

    /**
     * Returns a copy, so callers cannot change the tray order.
     */
    public final LinkedList<View> getOrderedChildren() {
        return new LinkedList<View>(children);
    }

    public int getThreshold() {
        return threshold;
    }


    public final ToggleButtonBase getToggleButton() {
        return toggleButton;
    }

    public final int getTrayLayoutOffsetX() {
        return trayOffset.x;
    }

    public final int getTrayLayoutOffsetY() {
        return trayOffset.y;
    }

    /**
     * Returns a copy, so callers cannot alter the stored rectangle.
     */
    public Rect getTrayRect() {
        return new Rect(trayRect);
    }

    public boolean isPositioned(View child) {
        return child != null && positions.containsKey(child);
    }

    /**
     * Acts only while the tracker is tracking. It marks the dragged child as positioned, sets its
     * margins so its centre lies under the finger, then slides it from its old spot over 120 ms.
     * Example: finger at (200,150) and a 40×40 child at (100,100) give a target of (180,130) and a
     * start translation of (-80,-30).
     */
    public void snapDraggedToTouch() {
        if (draggedView == null || dragHelper == null || !dragHelper.isTracking()) {
            return;
        }

        addPosition(draggedView);

        float to_x = dragHelper.getCurrentX() - draggedView.getMeasuredWidth() / 2;
        float to_y = dragHelper.getCurrentY() - draggedView.getMeasuredHeight() / 2;

        float dx = to_x - draggedView.getLeft();
        float dy = to_y - draggedView.getTop();

        setChildMargins(draggedView, (int) to_x, (int) to_y);
        slideBack(draggedView, -dx, -dy, 120);
    }

    /**
     * Without attributes the defaults stay: Down, TopLeft, zero padding and zero threshold. With
     * attributes, the default threshold is 50 dp converted to pixels for the display.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {

        setupLayoutTransition();

        // disable clipping so we can draw overlaying elements
        setClipChildren(false);
        setClipToPadding(false);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.buttonAttrs, defStyle, 0);

            this.direction = TrayDirection.fromValue(a.getInt(StyleableIds.positionEnd, 0));
            this.buttonCorner = ButtonCorner.fromValue(a.getInt(StyleableIds.positionStart, 0));
            this.childPadding = (int) a.getDimension(StyleableIds.positionTop, 0);
            this.threshold = (int) a.getDimension(StyleableIds.positionBottom, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()));

            a.recycle();
        }
    }

    public boolean hasDraggingEnabled() {
        return dragHelper != null;
    }

    public final boolean isDragging() {
        return draggedView != null;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Ensures a toggle button exists after inflation, adding a PlusToggleButton when the layout
     * declared none.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getToggleButton() == null) {
            setToggleButton(new ToggleButtonBase.PlusToggleButton(getContext()));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The tracker decides on interception, and its answer is kept for dispatchTouchEvent to
        // act on.
        if (dragHelper != null) {
            touchIntercepted = dragHelper.onTouch(this, event);
            return touchIntercepted;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Must run after onMeasure, because it relies on the tray size computed there.
        computeTrayRect();

        int trayLeft = trayRect.left;
        int trayTop = trayRect.top;

        // For Up and Left the list is walked backwards, so the toggle button at index 0 is placed
        // last, at the bottom or right end of the tray.
        boolean reverseOrder = (getDirection() == TrayDirection.Up || getDirection() == TrayDirection.Left);
        boolean hideChildren = !isExpanded();
        int childLeft = trayLeft;
        int childTop = trayTop;

        // lay out children in reverse order for the Up and Left directions
        for (int i = 0; i < children.size(); i++) {
            View child = children.get(reverseOrder ? children.size() - 1 - i : i);

            // Alpha is refreshed on every pass, including for GONE children.
            if (child != toggleButton) {
                setChildAlpha(child, !isExpanded());
            }

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Children outside the tray are laid out at their margins. The cursor below still
            // advances past them, so their tray slot stays empty.
            if (!isDraggable(child)) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int marginLeft = lp.leftMargin;
                int marginTop = lp.topMargin;
                child.layout(marginLeft, marginTop, marginLeft + child.getMeasuredWidth(), marginTop + child.getMeasuredHeight());
            } else if (hideChildren) {
                if (child == toggleButton) {
                    layoutInTray(child, childLeft, childTop);
                }
            } else {
                layoutInTray(child, childLeft, childTop);
            }

            if (!getDirection().isVertical()) {
                childLeft += child.getMeasuredWidth() + getChildPadding();
            }
            if (getDirection().isVertical()) {
                childTop += child.getMeasuredHeight() + getChildPadding();
            }
        }

        // Must follow the first loop, because it reads the toggle button's new position. Each tray
        // child is centred on the button and, being transparent, is hidden under it.
        if (hideChildren) {
            for (int i = 0; i < children.size(); i++) {
                View child = children.get(i);
                if (child.getVisibility() == View.GONE || child == toggleButton || !isDraggable(child)) {
                    continue;
                }
                childLeft = toggleButton.getLeft() + (toggleButton.getMeasuredWidth() - child.getMeasuredWidth()) / 2;
                childTop = toggleButton.getTop() + (toggleButton.getMeasuredHeight() - child.getMeasuredHeight()) / 2;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure every child unconstrained so the tray size can be computed.
        for (View child : children) {
            // Children are measured unconstrained whatever this layout's spec is. The result is
            // the tray plus padding, at least the suggested minimum, then passed through
            // resolveSize.
            measureChild(child, unspecifiedSpec, unspecifiedSpec);
        }

        computeTraySize();

        int width = Math.max(trayRect.width() + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(trayRect.height() + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragHelper != null) {
            dragHelper.onTouch(this, ev);

            // When the tracker first reports a drag, the child under the down point is chosen.
            if (dragHelper.isTracking()) {
                if (draggedView == null) {
                    draggedView = findChildAt((int) dragHelper.getDownX(), (int) dragHelper.getDownY());
                    if (draggedView != null) {
                        // A refused drag sends the child a cancel copy of the event, so it
                        // abandons its own touch handling.
                        if (!canStartDrag(draggedView)) {
                            // Cancel dragging, and pass along the 'cancel'
                            MotionEvent cancelEvent = MotionEvent.obtainNoHistory(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);

                            draggedView.onTouchEvent(cancelEvent);
                            draggedView = null;
                        } else {
                            // Records whether the drag began in the tray and where, draws the
                            // child above its siblings, and turns off transitions for the layout
                            // passes during the drag.
                            dragActive = !isPositioned(draggedView);
                            setViewPositionAsDragOrigin(draggedView);
                            bringChildToFront(draggedView);
                            setAnimationsEnabled(false);

                            notifyChildTouchBegin(draggedView, ev);
                        }
                    }
                }

                if (draggedView != null) {
                    boolean isPositioned = isPositioned(draggedView);

                    float x = dragHelper.getCurrentX();
                    float y = dragHelper.getCurrentY();

                    float d2 = dragHelper.getSwipeDistance();

                    // getSwipeDistance is compared with the threshold squared. Example: a
                    // threshold of 50 needs 2500, i.e. 50 px.
                    if (!isPositioned && d2 >= getThreshold() * getThreshold() && canDragView(draggedView)) {
                        snapDraggedToTouch();
                        isPositioned = true;
                    } else if (isPositioned) {
                        Point position = positions.get(draggedView);

                        float distToOrigin = dragHelper.distanceSquaredFrom(position.x, position.y);

                        // Coming back within half the threshold of the recorded centre releases
                        // the child. Example: a threshold of 50 gives 625, i.e. 25 px.
                        if (isExpanded() && distToOrigin < getThreshold() * getThreshold() * 0.25f) {
                            // releaseChild clears draggedView, so keep the view for the notification
                            View child = draggedView;
                            releaseChild(child, true);
                            notifyChildDropped(child, ev);
                            return true;
                        }
                    }


                    // A child still in the tray only creeps toward the finger, damped by
                    // computeDragOffset.
                    if (!isPositioned) {
                        final float ox = dragOrigin.x;
                        final float oy = dragOrigin.y;
                        float dx = x - (ox + draggedView.getMeasuredWidth() / 2);
                        float dy = y - (oy + draggedView.getMeasuredHeight() / 2);

                        x = computeDragOffset(ox + dx, dx, dx / getThreshold()) + draggedView.getMeasuredWidth() / 2;
                        y = computeDragOffset(oy + dy, dy, dy / getThreshold()) + draggedView.getMeasuredHeight() / 2;
                    }

                    // The centre becomes a top-left corner, which is stored as margins.
                    float left = x - draggedView.getMeasuredWidth() / 2;
                    float top = y - draggedView.getMeasuredHeight() / 2;

                    setChildMargins(draggedView, (int) left, (int) top);
                    notifyChildDragged(draggedView, ev, (int) left, (int) top);

                }
            } else {
                // Finger lifted: a positioned child stays where it is; a tray child goes back, and
                // transitions are turned on so the relayout animates it into its slot.
                if (draggedView != null) {
                    if (isPositioned(draggedView)) {
                        notifyChildReleased(draggedView, ev, draggedView.getLeft(), draggedView.getTop());
                    } else {
                        notifyChildDropped(draggedView, ev);
                        setAnimationsEnabled(true);
                        this.requestLayout();
                    }
                    draggedView = null;
                }
            }
            // Reports the event as consumed while a drag is in progress.
            return draggedView != null;
        }

        // Without a tracker, any drag left over is cancelled.
        if (isDragging()) {
            releaseDrag();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Syncs the new button with the current state and installs the click handler that toggles
        // with animation and notification when canToggle allows.
        if (child == toggleButton) {
            toggleButton.setExpanded(isExpanded());
            toggleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean canToggle = canToggle();
                    if (canToggle) {
                        setExpandedInternal(!expanded, true, true);
                    }
                }
            });
        } else {
            // Gives other children their starting alpha.
            setChildAlpha(child, !isExpanded());
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);

        // Clearing the reference lets setToggleButton add a replacement without tripping the
        // single-button check in addView.
        if (child == toggleButton) toggleButton = null;
        if (positions.containsKey(child)) positions.remove(child);

        children.remove(child);
    }

    /**
     * Moves a child to top-left (x, y) from code and marks it positioned, using the current
     * dragOrigin for its recorded point. The margin change triggers the relayout.
     */
    public void dragChildTo(View child, int x, int y, boolean animate) {
        checkChild(child);

        addPosition(child);

        setAnimationsEnabled(animate);

        setChildMargins(child, x, y);
    }

    /**
     * Puts the child back into the tray. If it was the dragged child, tracking is cancelled first.
     * While collapsed, the toggle button is brought to front again so it draws over the returned
     * child.
     */
    public void releaseChild(View child, boolean animate) {
        checkChild(child);
        removePosition(child);
        if (child == draggedView) {
            if (dragHelper != null) {
                dragHelper.cancel();
            }
            draggedView = null;
        }

        setAnimationsEnabled(animate);
        this.requestLayout();

        if (!isExpanded()) {
            this.bringChildToFront(toggleButton);
        }
    }

    public void setButtonCorner(ButtonCorner corner) {
        this.buttonCorner = corner;
        this.requestLayout();
    }

    public void setChildPadding(int childPadding) {
        this.childPadding = childPadding;
        this.requestLayout();
    }

    public void setDirection(TrayDirection value) {
        this.direction = value;
        this.requestLayout();
    }

    /**
     * Creates a tracker if none exists, even when the listener is null.
     */
    public void setDragListener(TrayLayoutListener dragListener) {
        this.dragListener = dragListener;
        if (!hasDraggingEnabled()) {
            setDraggingEnabled(true);
        }
    }

    /**
     * True always builds a new tracker, dropping any tracking state the old one held.
     */
    public void setDraggingEnabled(boolean value) {
        dragHelper = value ? new TrayDragTracker(getContext()) : null;
    }

    public void setExpanded(boolean value) {
        setExpandedAnimated(value, true);
    }

    public void setListener(TrayStateListener listener) {
        this.listener = listener;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }


    /**
     * The old button is removed first so the single-button check passes; addView then places the
     * new one at index 0.
     */
    public void setToggleButton(ToggleButtonBase toggleButton) {
        if (getToggleButton() != null) {
            removeView(getToggleButton());
        }

        addView(toggleButton);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }


}
