/*
 * The badges command of the notifications: its Badge is what a BadgeManager listener is told has
 * changed.
 */
package com.brivitra.haiku.android.notifications.badgemanager.command;

import java.io.Serializable;

public final class FetchBadges {

    private FetchBadges() {
    }

    /**
     * One badge the server reports.
     */
    public static final class Badge implements Serializable {
    }
}
