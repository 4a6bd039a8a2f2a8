/*
 * Told by TimeoutNotifier when the time scheduled under a notification id has run out (the
 * notifier's job, run by HaikuJobService, starts under that id).
 */
package com.brivitra.haiku.android.infrastructure;

public interface TimeoutListener extends JobCallback {
    void onTimeout(int notificationId);

    @Override
    default void onJobStarted(int jobId) {
        onTimeout(jobId);
    }
}
