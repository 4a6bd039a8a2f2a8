/*
 * Shows and hides a view with a fade over the given time (0 for at once); fadeIn and fadeOut are
 * the same as show and hide.
 */
package com.brivitra.haiku.android.utils.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
}
