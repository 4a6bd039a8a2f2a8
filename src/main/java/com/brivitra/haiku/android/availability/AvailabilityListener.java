/*
 * Told by an AvailabilitySubscriber when the availability of a user it watches changes.
 */
package com.brivitra.haiku.android.availability;

import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

public interface AvailabilityListener {
    void onAvailabilityChanged(String userId, AvailabilityInfo availabilityInfo);
}
