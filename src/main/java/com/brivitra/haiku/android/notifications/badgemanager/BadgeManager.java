/*
 * Keeps the app's notification badges for the screens that show them: one instance, with the
 * listeners the visible screens add while resumed and remove when paused.
 */
package com.brivitra.haiku.android.notifications.badgemanager;

import com.brivitra.haiku.android.notifications.badgemanager.command.FetchBadges;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BadgeManager {

    private static final BadgeManager instance = new BadgeManager();

    private final CopyOnWriteArrayList<BadgeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Told when a badge changed.
     */
    public interface BadgeListener {
        void onBadgeChanged(FetchBadges.Badge badge);
    }

    private BadgeManager() {
    }

    public static BadgeManager getInstance() {
        return instance;
    }

    public void addListener(BadgeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(BadgeListener listener) {
        listeners.remove(listener);
    }
}
