package com.brivitra.haiku.android.text;

import android.os.SystemClock;
import android.view.View;

/** Click listeners of the UI infrastructure. */
public final class ClickListeners {
    private ClickListeners() {
    }

    /** Takes one click at a time: a second click within half a second (a double tap) is dropped. */
    public abstract static class SingleClickListener implements View.OnClickListener {
        private static final long INTERVAL_MS = 500;
        private long lastClick;

        @Override
        public final void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (lastClick != 0 && now - lastClick < INTERVAL_MS) {
                return;
            }
            lastClick = now;
            onSingleClick(v);
        }

        public abstract void onSingleClick(View v);
    }
}
