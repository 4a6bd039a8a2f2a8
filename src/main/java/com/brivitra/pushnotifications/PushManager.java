/*
 * The app's push notifications while it runs: screens register as listeners and each says, for an
 * arriving notification (and what was read from it), how much of its showing to hold back: the
 * banner, the tray notification, or nothing.
 */
package com.brivitra.pushnotifications;

import com.brivitra.pushnotifications.services.PushNotification;

import java.util.concurrent.CopyOnWriteArraySet;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public enum PushSuppression {
        SuppressNone,
        SuppressBannerAndTrayNotification
    }

    public interface PushListener {
        /** What was read from an arriving notification's payload. */
        final class PushInfo {
        }

        PushSuppression getPushSuppression(PushNotification pushNotification, PushInfo parsed);
    }

    private final CopyOnWriteArraySet<PushListener> listeners = new CopyOnWriteArraySet<>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PushListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PushListener listener) {
        listeners.remove(listener);
    }
}
