/*
 * An editor action listener that passes on one action per interval: actions that come sooner
 * after the last one passed on are dropped (not consumed).
 */
package com.brivitra.android.input;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

public abstract class DebouncedEditorActionListener implements TextView.OnEditorActionListener {
    private final long intervalMillis;
    private long lastActionTime = -1;

    public DebouncedEditorActionListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public abstract boolean onDebouncedEditorAction(TextView v, int actionId, KeyEvent event);

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        long now = SystemClock.elapsedRealtime();
        if (lastActionTime >= 0 && now - lastActionTime < intervalMillis) {
            return false;
        }
        boolean handled = onDebouncedEditorAction(v, actionId, event);
        if (handled) {
            lastActionTime = now;
        }
        return handled;
    }
}
