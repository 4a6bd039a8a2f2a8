/*
 * When the user last looked at the notifications the badges count (kept with the settings): a
 * screen that shows them marks them checked now.
 */
package com.brivitra.haiku.android.infrastructure.activities.notificationworker;

import com.brivitra.communication.EpicSettings;

import java.util.Date;

public final class NotificationIndicatorLastCheckedTime {
    private Date lastChecked;

    public static void setLastCheckedTimeBasedOnBadges(EpicSettings settings) {
        if (settings != null) {
            settings.sharedObject(NotificationIndicatorLastCheckedTime.class).lastChecked = new Date();
        }
    }

}
