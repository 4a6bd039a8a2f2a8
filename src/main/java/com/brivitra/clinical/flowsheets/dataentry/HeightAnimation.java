/*
 * Animation that moves a view's layout height linearly from a start value to an end value over 300
 * ms and re-lays it out each frame.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    private float startHeight;
    private float endHeight;
    private View view;

    public HeightAnimation(View view, float startHeight, float endHeight) {
        this.view = view;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, from 0 to 200 at interpolatedTime 0.5 this sets 100; the int cast truncates
        // fractional heights.
        view.getLayoutParams().height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Reports changed bounds only when the heights differ.
        return endHeight != startHeight;
    }
}
