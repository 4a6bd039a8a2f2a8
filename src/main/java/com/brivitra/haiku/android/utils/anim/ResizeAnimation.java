/*
 * Animates a view's layout height from its current height to a target height over a duration: an
 * Expand only grows the view, a Collapse only shrinks it.
 */
package com.brivitra.haiku.android.utils.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    public enum Direction {
        Expand,
        Collapse
    }

    /** The height the view ends at. */
    public static final class Target {
        private final int height;

        public Target(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    private final View view;
    private final int startHeight;
    private final int endHeight;

    public ResizeAnimation(View view, Direction direction, Target target, long durationMillis) {
        this.view = view;
        int current = view.getLayoutParams().height >= 0 ? view.getLayoutParams().height : view.getMeasuredHeight();
        startHeight = current;
        endHeight = direction == Direction.Expand ? Math.max(current, target.getHeight()) : Math.min(current, target.getHeight());
        setDuration(durationMillis);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = startHeight + Math.round((endHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
