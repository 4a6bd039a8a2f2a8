/*
 * Told by TimeoutNotifier when the time scheduled under a notification id has run out.
 */
package com.brivitra.haiku.android.infrastructure;

public interface TimeoutListener {
    void onTimeout(int notificationId);
}
