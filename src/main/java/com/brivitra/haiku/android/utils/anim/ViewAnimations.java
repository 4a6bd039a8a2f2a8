/*
 * Shows and hides a view with a fade over the given time (0 for at once); fadeIn and fadeOut are
 * the same as show and hide.
 */
package com.brivitra.haiku.android.utils.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public final class ViewAnimations {
    private ViewAnimations() {
    }

    public static void show(View view, long durationMillis) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(durationMillis).setListener(null);
    }

    public static void hide(final View view, long durationMillis) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(durationMillis).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    public static void fadeIn(View view, long durationMillis) {
        show(view, durationMillis);
    }

    public static void fadeOut(View view, long durationMillis) {
        hide(view, durationMillis);
    }

    /** Shows a view by growing its height from nothing to its own over the given time. */
    public static void expand(final View view, int durationMillis) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, view.getMeasuredHeight(), durationMillis, false);
    }

    /** Hides a view by shrinking its height to nothing over the given time. */
    public static void collapse(final View view, int durationMillis) {
        animateHeight(view, view.getHeight(), 0, durationMillis, true);
    }

    private static void animateHeight(final View view, int from, int to, int durationMillis, final boolean hideAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hideAtEnd) {
                    view.setVisibility(View.GONE);
                }
                view.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }
}
