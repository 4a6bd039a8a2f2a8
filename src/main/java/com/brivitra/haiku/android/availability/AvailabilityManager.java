/*
 * Keeps the availability of chat users for this sign-in, by user ID, in the settings' shared
 * AvailabilitySharedData: saving one tells the started subscribers that watch that user.
 */
package com.brivitra.haiku.android.availability;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

public final class AvailabilityManager {

    private AvailabilityManager() {
    }

    public static void saveAvailability(String userId, AvailabilityInfo availabilityInfo, EpicSettings settings) {
        settings.sharedObject(AvailabilitySharedData.class).put(userId, availabilityInfo);
    }

    public static AvailabilityInfo getAvailabilityInfo(String userId, EpicSettings settings) {
        return settings.sharedObject(AvailabilitySharedData.class).get(userId);
    }
}
