/*
 * Animates a view's layout width linearly between two values over 300 ms, rewriting its layout
 * params on each frame.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation class for manipulating the width value of a view.
 */
public class ViewWidthAnimation extends Animation {
    private View view;
    private float startWidth;
    private float endWidth;

    public ViewWidthAnimation(View view, float startWidth, float endWidth) {
        this.view = view;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear interpolation: going from 100 to 300, time 0.5 gives 200. The cast below
        // truncates any fraction.
        float newWidth = startWidth + ((endWidth - startWidth) * interpolatedTime);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) newWidth;
        // Changing the params alone does nothing until a new layout pass is requested.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Reports changed bounds only when the two widths differ.
        return endWidth != startWidth;
    }
}
