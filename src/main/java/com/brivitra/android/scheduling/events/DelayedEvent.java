/*
 * Work run once on a handler after a delay; the application schedules it and removes it again
 * (removing an event that has not run yet cancels it).
 */
package com.brivitra.android.scheduling.events;

import android.os.Handler;

public final class DelayedEvent {
    public interface Listener {
        void onEvent(DelayedEvent event);
    }

    private final Handler handler;
    private final Listener listener;
    private final long delayMillis;
    private final Runnable work = new Runnable() {
        @Override
        public void run() {
            listener.onEvent(DelayedEvent.this);
        }
    };

    public DelayedEvent(Handler handler, Listener listener, long delayMillis) {
        this.handler = handler;
        this.listener = listener;
        this.delayMillis = delayMillis;
    }

    public void schedule() {
        handler.postDelayed(work, delayMillis);
    }

    public void cancel() {
        handler.removeCallbacks(work);
    }
}
