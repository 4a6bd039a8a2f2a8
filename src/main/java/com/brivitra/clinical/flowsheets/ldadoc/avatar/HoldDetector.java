/*
 * Decides whether a view is being held still by polling its left and top position on the view's
 * handler every 150 ms, storing each sample in a five-slot ring buffer. start binds a view and
 * resets the counters. Each tick records a sample; once the window is full, it sums the squared
 * movement across the window and reports it to the HoldListener. stop removes the pending callback
 * and unbinds the view, and the listener may call it from inside onHold.
 */
package com.brivitra.clinical.flowsheets.ldadoc.avatar;

import android.graphics.Point;
import android.view.View;

public class HoldDetector {
    public interface HoldListener {
        void onHold(HoldDetector detector, long holdDuration);
    }

    /// <summary>
    /// The HoldDetector samples the position of the bound view every
    /// <see cref="SAMPLE_DELAY_MS"/> milliseconds and keeps the last
    /// <see cref="SAMPLE_COUNT"/> samples.
    /// </summary>
    private static int SAMPLE_DELAY_MS = 150;
    private static int SAMPLE_COUNT = 5;

    private View view;

    private Runnable tick;

    /**
     * Ring buffer indexed by sampleIndex modulo SAMPLE_COUNT; the Points are allocated once in the
     * constructor and reused.
     */
    private final Point[] samples = new Point[SAMPLE_COUNT];

    /**
     * Counts ticks since start and only grows; getSample maps it onto a buffer slot.
     */
    private int sampleIndex = 0;

    private HoldListener listener;

    public HoldDetector() {
        for (int x = 0; x < SAMPLE_COUNT; ++x) {
            samples[x] = new Point();
        }
    }

    /// <summary>
    /// Gets a value indicating whether a sufficient number of samples have been taken
    /// since the last call to <see cref="start(View)"/>.
    /// </summary>
    public boolean hasFullSamples() {
        return sampleIndex >= SAMPLE_COUNT;
    }

    private long holdDuration;

    /// <summary>
    /// Gets the summed squared movement between consecutive samples, which is 0 until
    /// <see cref="hasFullSamples"/> is true.
    /// </summary>
    public long getHoldDuration() {
        return holdDuration;
    }

    /// <summary>
    /// Gets a value indicating whether a hold detection is in progress.
    /// </summary>
    public boolean isAttached() {
        return view != null;
    }

    private void tick() {
        if (view == null) {
            tick = null;
            return;
        }

        setSample(sampleIndex, view.getLeft(), view.getTop());

        if (hasFullSamples()) {
            holdDuration = 0;
            // Oldest sample in the window. The first report comes on the sixth tick, when
            // sampleIndex is 5, so startIndex is 1 and slots 1, 2, 3, 4 and 0 are visited in that
            // order.
            int startIndex = sampleIndex - SAMPLE_COUNT + 1;

            // Compute the sum of the squared distance between consecutive points.
            int lastX = getSampleX(startIndex);
            int lastY = getSampleY(startIndex);
            for (int x = 1; x < SAMPLE_COUNT; ++x) {
                int currX = getSampleX(startIndex + x);
                int currY = getSampleY(startIndex + x);
                int dx = currX - lastX, dy = currY - lastY;
                // For example, moving 3 px right and 4 px down on each of the four steps adds 25
                // per step, giving 100.
                holdDuration += (dx * dx + dy * dy);
                lastX = currX;
                lastY = currY;
            }

            if (getListener() != null) {
                getListener().onHold(this, getHoldDuration());
            }
        }

        ++sampleIndex;

        // Checked again because the listener may have called stop during onHold, which clears
        // view.
        if (view != null) {
            view.postDelayed(tick, SAMPLE_DELAY_MS);
        }
    }

    private Point getSample(int sample) {
        return samples[sample % SAMPLE_COUNT];
    }

    private int getSampleX(int sample) {
        return getSample(sample).x;
    }

    private int getSampleY(int sample) {
        return getSample(sample).y;
    }

    private void setSample(int sample, int x, int y) {
        Point point = getSample(sample);
        point.x = x;
        point.y = y;
    }

    public HoldListener getListener() {
        return listener;
    }

    public void setListener(HoldListener listener) {
        this.listener = listener;
    }

    /// <summary>
    /// Starts (or restarts) a hold detection on the specified view.
    /// </summary>
    /// <param name="view">The view on which to observe for motion.</param>
    public void start(View view) {
        stop();
        this.view = view;

        tick = new Runnable() {
            @Override
            public void run() {
                tick();
            }
        };
        sampleIndex = 0;
        holdDuration = 0;

        // The first sample is taken one delay after start, not immediately.
        view.getHandler().postDelayed(tick, SAMPLE_DELAY_MS);
    }

    /// <summary>
    /// Stops an already-running hold detection.
    /// </summary>
    public void stop() {
        // Without a bound view there is no handler to remove the callback from, so only the fields
        // are cleared.
        if (view != null && tick != null) {
            view.removeCallbacks(tick);
        }
        view = null;
        tick = null;
    }
}
