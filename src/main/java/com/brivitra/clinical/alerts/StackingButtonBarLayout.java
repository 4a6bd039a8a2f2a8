/*
 * Lays out alert buttons in a row and switches to a vertical stack when the row measures too small
 * or when setOverrideStackAlwaysVertical(true) is set. onMeasure picks the orientation through
 * setStacked, which reorients via applyOrientation and reverses child order whenever the
 * orientation actually flips. lastWidth lets a stacked bar try horizontal again once it gets
 * wider.
 */
package com.brivitra.clinical.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.ButtonBarLayout;
import androidx.core.view.ViewCompat;

/**
 * A ButtonBarLayout that stacks its buttons vertically when they don't fit horizontally,
 * or always when overridden.
 */
public class StackingButtonBarLayout extends ButtonBarLayout {
    /**
     * Starts at -1 so that the first measure counts as the width growing.
     */
    private int lastWidth = -1;
    private boolean forceVertical = false;
    /**
     * A single shared instance, with a right margin of the alertLayoutId dimension, applied to
     * every child in horizontal mode.
     */
    private final LinearLayout.LayoutParams childLayoutParams;

    public StackingButtonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childLayoutParams.setMargins(0, 0, (int) context.getResources().getDimension(AlertResourceIds.alertLayoutId), 0);
    }

    /**
     * Reorient the buttons vertically or horizontally. Also updates the spacer visibility and, when horizontal,
     * the layout parameters and padding of the child buttons.
     * @param stacked True to arrange vertically, false for horizontal
     */
    private void applyOrientation(boolean stacked) {
        setOrientation(stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        setGravity(Gravity.RIGHT);
        View expandSpacer = findViewById(AlertIds.buttonSpacer);
        if (expandSpacer != null) {
            // GONE removes the spacer from the stack, while INVISIBLE keeps its space in a row.
            expandSpacer.setVisibility(stacked ? View.GONE : View.INVISIBLE);
        }
        if (!stacked) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).setLayoutParams(childLayoutParams);
                // Padding uses the same dimension as the margin.
                int padCount = (int) getContext().getResources().getDimension(AlertResourceIds.alertLayoutId);
                getChildAt(i).setPadding(padCount, padCount, padCount, padCount);
            }
        }
    }

    /**
     * Reverses the order of the child views
     */
    private void bringChildrenToFront() {
        final int childCount = getChildCount();
        // Starting at the second-to-last child and bringing each to the front reverses the order:
        // A,B,C becomes A,C,B and then C,B,A.
        for (int i = childCount - 2; i >= 0; --i) {
            bringChildToFront(getChildAt(i));
        }
    }

    private boolean isStacked() {
        return getOrientation() == LinearLayout.VERTICAL;
    }

    /**
     * Stack button list vertically
     * @param stacked Stack or don't
     */
    private void setStacked(boolean stacked) {
        final boolean wasStacked = getOrientation() == LinearLayout.VERTICAL;
        applyOrientation(stacked);
        // Reversing only on a real change keeps the child order in step with the orientation.
        if (wasStacked != stacked) {
            bringChildrenToFront();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A stacked bar is reset to horizontal, to be tested again, only when the width grew and
        // stacking is not forced.
        if (measuredWidth > lastWidth && isStacked() && !forceVertical) {
            setStacked(false);
        }

        lastWidth = measuredWidth;

        // Try super measure as horizontal first. If everything fits fine, keep it horizontal
        final boolean isNotStacked = !isStacked();
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        boolean needsRemeasure = false;

        int width = widthMeasureSpec;
        if (isNotStacked && widthMode == MeasureSpec.EXACTLY) {
            // Measure with AT_MOST so a too-small width can be detected, then remeasure with the original spec
            width = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST);
            needsRemeasure = true;
        }
        super.onMeasure(width, heightMeasureSpec);

        if (!isStacked()) {
            // LinearLayout flags MEASURED_STATE_TOO_SMALL when its children exceed an AT_MOST
            // width.
            final int measuredState = ViewCompat.getMeasuredWidthAndState(this) & View.MEASURED_STATE_MASK;
            if (forceVertical || measuredState == View.MEASURED_STATE_TOO_SMALL) {
                setStacked(true);
                needsRemeasure = true;
            }
            else {
                // Reapplying horizontal also resets the child params and padding even when the
                // orientation did not change.
                setStacked(false);
            }
        }

        // The second pass with the original spec gives the final size in the chosen orientation.
        if (needsRemeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure; clearing it does not unstack until the width grows.
     */
    public void setOverrideStackAlwaysVertical(boolean v) {
        forceVertical = v;
    }

}
