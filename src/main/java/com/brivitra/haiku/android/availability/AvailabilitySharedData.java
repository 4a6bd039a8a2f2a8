/*
 * The availability known for this sign-in, shared by every screen (EpicSettings#sharedObject): the
 * last availability saved for each user ID, and the started AvailabilitySubscribers that are told
 * when one of the users they watch changes.
 */
package com.brivitra.haiku.android.availability;

import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvailabilitySharedData extends SharedObject {
    private final Map<String, AvailabilityInfo> availabilityByUser = new HashMap<>();
    private final List<AvailabilitySubscriber> subscribers = new ArrayList<>();

    @Override
    public BoundContextType getBoundContextType() {
        return BoundContextType.ROOT;
    }

    synchronized AvailabilityInfo get(String userId) {
        return availabilityByUser.get(userId);
    }

    void put(String userId, AvailabilityInfo info) {
        List<AvailabilitySubscriber> toNotify;
        synchronized (this) {
            availabilityByUser.put(userId, info);
            toNotify = new ArrayList<>(subscribers);
        }
        for (AvailabilitySubscriber subscriber : toNotify) {
            subscriber.onAvailabilitySaved(userId, info);
        }
    }

    synchronized void addSubscriber(AvailabilitySubscriber subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    synchronized void removeSubscriber(AvailabilitySubscriber subscriber) {
        subscribers.remove(subscriber);
    }
}
