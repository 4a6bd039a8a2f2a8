/*
 * The screen the user is shown now, as tracked by name (a deep link's full link): trackScreen
 * starts tracking a screen, current gives the one tracked now, and hide ends its tracking.
 */
package com.brivitra.haiku.android.infrastructure.tracking;

import android.os.SystemClock;

public final class ScreenTracker {
    private static ScreenTracker current;

    private final String screenName;
    private final long shownAt;

    private ScreenTracker(String screenName) {
        this.screenName = screenName;
        this.shownAt = SystemClock.elapsedRealtime();
    }

    public static synchronized ScreenTracker trackScreen(String screenName) {
        current = new ScreenTracker(screenName);
        return current;
    }

    public static synchronized ScreenTracker current() {
        return current;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * How long the screen has been shown, in milliseconds.
     */
    public long getShownMillis() {
        return SystemClock.elapsedRealtime() - shownAt;
    }

    public void hide() {
        synchronized (ScreenTracker.class) {
            if (current == this) {
                current = null;
            }
        }
    }
}
