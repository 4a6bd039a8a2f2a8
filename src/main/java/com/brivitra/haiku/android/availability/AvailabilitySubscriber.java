/*
 * Watches the availability of the users a screen subscribes to: between start and stop, each
 * availability saved for a subscribed user ID (AvailabilityManager.saveAvailability) is passed to
 * the screen's AvailabilityListener.
 */
package com.brivitra.haiku.android.availability;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

import java.util.HashSet;
import java.util.Set;

public class AvailabilitySubscriber {
    private final EpicHostActivity activity;
    private final AvailabilityListener listener;
    /**
     * Filled by subscribe and read by onAvailabilitySaved, which can run on whatever thread called
     * AvailabilitySharedData.put; every access holds this subscriber's lock.
     */
    private final Set<String> userIds = new HashSet<>();
    /**
     * Non-null only between a start that found EpicSettings and the next stop.
     */
    private AvailabilitySharedData sharedData;

    public AvailabilitySubscriber(EpicHostActivity activity, AvailabilityListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        EpicSettings settings = activity.getEpicSettings();
        // Without settings the subscriber never registers, so no availability reaches the listener
        // and a later stop does nothing.
        if (settings == null) {
            return;
        }
        sharedData = settings.sharedObject(AvailabilitySharedData.class);
        // addSubscriber skips a subscriber already registered, so calling start twice still
        // delivers each saved availability once.
        sharedData.addSubscriber(this);
    }

    public void stop() {
        if (sharedData != null) {
            sharedData.removeSubscriber(this);
            // The subscribed IDs are kept, so a later start watches the same users again.
            sharedData = null;
        }
    }

    public synchronized void subscribe(String userId) {
        if (userId != null) {
            // A null ID is ignored. IDs can be added before or after start, and none are ever
            // removed.
            userIds.add(userId);
        }
    }

    void onAvailabilitySaved(String userId, AvailabilityInfo info) {
        // Only the membership check holds the lock, so the listener is never called while this
        // subscriber is locked.
        synchronized (this) {
            if (!userIds.contains(userId)) {
                return;
            }
        }
        // The listener is always called on the UI thread, after the save that triggered it has
        // returned.
        activity.runOnUiThread(() -> listener.onAvailabilityChanged(userId, info));
    }
}
