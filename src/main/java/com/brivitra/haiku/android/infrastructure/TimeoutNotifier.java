/*
 * Tells a TimeoutListener, on the main thread, when a number of seconds has passed. Each timeout
 * has a notification id: scheduling an id again replaces its earlier timeout, and cancel drops it
 * before it fires.
 */
package com.brivitra.haiku.android.infrastructure;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class TimeoutNotifier {
    public static final Companion Companion = new Companion();

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Runnable> pending = new HashMap<>();

    private TimeoutNotifier() {
    }

    public static final class Companion {
        private Companion() {
        }

        public void schedule(Context context, final int notificationId, int seconds, final TimeoutListener listener) {
            cancel(context, notificationId);
            Runnable fire = new Runnable() {
                @Override
                public void run() {
                    pending.remove(notificationId);
                    listener.onTimeout(notificationId);
                }
            };
            pending.put(notificationId, fire);
            handler.postDelayed(fire, Math.max(0, seconds) * 1000L);
        }

        public void cancel(Context context, int notificationId) {
            Runnable fire = pending.remove(notificationId);
            if (fire != null) {
                handler.removeCallbacks(fire);
            }
        }
    }
}
