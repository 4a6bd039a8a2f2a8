/*
 * Repeatedly flies a tinted icon along a curve between two points inside a container. The
 * constructor builds a quadratic Path once, along with a PathMeasure over it. start sets running
 * and launches one 3000 ms animation, which adds a fresh ImageView. As each animation begins, it
 * posts this Runnable to run 500 ms later while running holds, so a new icon launches every half
 * second and several are in flight at once. stop clears running, drops any pending post, and
 * empties the whole container.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.haiku.android.text.ViewUtils;

import app.core.graphics.ColorUtils;

/**
 * An animated flying icon that travels from A to B.
 */
public class FlyingIconAnimator implements Runnable {

    private final ViewGroup container;
    private PathMeasure pathMeasure;
    private float[] fractions;
    private final Point start;
    private final Point end;
    private boolean running;
    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that constructs it,
     * so this object must be built on a thread that has one, such as the UI thread.
     */
    private final Handler handler = new Handler();

    public FlyingIconAnimator(ViewGroup container, Point start, Point end) {
        this.container = container;
        this.start = start;
        this.end = end;
        init();
    }

    private Path buildPath() {
        // The control x is the midpoint, so start.x 100 and end.x 500 give 300. For the control y,
        // where 75dp is 75 px and 5dp is 5 px, start.y 800 and end.y 400 give max(600 - 75, 5) =
        // 525, which bends the curve upward.
        int controlX = start.x + (end.x - start.x) / 2;

        // Calculate the control Y such that is in the highest mid point of the path. However it shouldn't be higher than 5dp from the top
        int controlY = Math.max(start.y + ((end.y - start.y) / 2) - ViewUtils.dpToPx(container.getContext(), 75), ViewUtils.dpToPx(container.getContext(), 5));

        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.quadTo(controlX, controlY, end.x, end.y);

        return path;
    }

    private ImageView createIcon() {
        ImageView flyingIcon = new ImageView(container.getContext());
        flyingIcon.setImageResource(AdminIconIds.flyingIcon);
        flyingIcon.setColorFilter(new PorterDuffColorFilter(ColorUtils.getColor(container.getContext(), MarColorIds.flyingIconTint), PorterDuff.Mode.SRC_ATOP));
        flyingIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        flyingIcon.setX(start.x);
        flyingIcon.setY(start.y);
        container.addView(flyingIcon);

        return flyingIcon;
    }

    private void init() {
        Path path = buildPath();

        // Builds 101 evenly spaced keyframes from 0.00 to 1.00. The update listener reads
        // getAnimatedFraction rather than the animated value, so these only set the animator's
        // range.
        fractions = new float[101];
        for (int i = 0; i <= 100; i++) {
            fractions[i] = i * 0.01f;
        }

        // forceClosed is false, so the measured length covers only the open curve from start to
        // end.
        pathMeasure = new PathMeasure(path, false);
    }

    /**
     * Animate the image along the provided path
     *
     * @param measure   the path's measure
     * @param fractions the fractions to use for this animation
     */
    private void animate(final PathMeasure measure, float[] fractions) {
        final ImageView flyingIcon = createIcon();
        ValueAnimator animator = ValueAnimator.ofFloat(fractions);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Buffer for x and y, allocated once per animation rather than once per frame.
            private float[] positions = new float[2];

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();

                // Calculate the position we want to move to using the PathMeasure
                measure.getPosTan(measure.getLength() * fraction, positions, null);

                // Update the icon's coordinates
                flyingIcon.setX(positions[0]);
                flyingIcon.setY(positions[1]);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each animation removes only its own icon when it ends, so overlapping icons
                // finish independently.
                container.removeView(flyingIcon);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (running) {
                    // Chains the next flight 500 ms after this one starts, not after it ends. With
                    // a 3000 ms duration, that means about six icons are in flight together.
                    handler.postDelayed(FlyingIconAnimator.this, 500);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator.setDuration(3000);
        animator.setRepeatCount(0);
        animator.start();
    }

    /**
     * Start animating the flying icon
     */
    public void start() {
        // Prevents a second start call from beginning a second chain of posts.
        if (running) {
            return;
        }

        running = true;
        animate(pathMeasure, fractions);
    }

    /**
     * Stop animating the flying icon. Note this will REMOVE all views from the container
     */
    public void stop() {
        running = false;
        // Removing the pending callback stops new flights, but animators that have already started
        // keep running until their 3000 ms end.
        handler.removeCallbacks(this);
        container.removeAllViews();
    }

    @Override
    public void run() {
        // Checked again so a post that runs after stop cleared the flag launches nothing.
        if (running) {
            animate(pathMeasure, fractions);
        }
    }
}
