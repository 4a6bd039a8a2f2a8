/*
 * Told by an AvailabilitySubscriber when the availability of a user it watches changes. A screen
 * may take it as a watched user's update (onUserAvailabilityUpdated, which onAvailabilityChanged
 * hands on to); the user's own update and an update that changed nothing have their own calls.
 */
package com.brivitra.haiku.android.availability;

import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

public interface AvailabilityListener {
    default void onAvailabilityChanged(String userId, AvailabilityInfo availabilityInfo) {
        onUserAvailabilityUpdated(userId, availabilityInfo);
    }

    default void onUserAvailabilityUpdated(String userId, AvailabilityInfo availabilityInfo) {
    }

    /** The signed-in user's own availability was updated. */
    default void onAvailabilityUpdated(AvailabilityInfo availabilityInfo) {
    }

    /** An update that changed nothing. */
    default void onNoOpUpdate() {
    }
}
