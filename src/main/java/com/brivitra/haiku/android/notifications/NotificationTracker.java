/*
 * Notes that an environment's secure chat is on view (the shown view and when), so the chat's
 * notifications count as seen from then on.
 */
package com.brivitra.haiku.android.notifications;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class NotificationTracker {
    private static final Map<String, Long> SEEN = new HashMap<>();

    private NotificationTracker() {
    }

    public static synchronized void update(Activity activity, View shownView, String environmentGuid) {
        if (activity != null && shownView != null && environmentGuid != null) {
            SEEN.put(environmentGuid, System.currentTimeMillis());
        }
    }
}
