/*
 * Keeps the app's notification badges for the screens that show them: one instance, with the
 * listeners the visible screens add while resumed and remove when paused.
 */
package com.brivitra.haiku.android.notifications.badgemanager;

import android.content.Context;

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

    /**
     * Something that changes a badge happened (e.g. a conversation was read): every listener is
     * told, and refreshes what it shows (the patient activity asks its notification worker).
     */
    public static void refresh(Context context) {
        if (context == null) {
            return;
        }
        FetchBadges.Badge badge = new FetchBadges.Badge();
        for (BadgeListener listener : instance.listeners) {
            listener.onBadgeChanged(badge);
        }
    }
}
