/*
 * The session's live-update subscribers, kept under the class of the screen that owns them so a
 * recreated screen finds its subscribers again; the session's end clears them all.
 */
package com.brivitra.haiku.android.infrastructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnackbarQueue {
    private final Map<Class<?>, List<Object>> subscribers = new HashMap<>();

    public synchronized void addSubscriber(Class<?> owner, Object subscriber) {
        List<Object> list = subscribers.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(owner, list);
        }
        list.add(subscriber);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> getSubscribers(Class<?> owner) {
        List<Object> list = subscribers.get(owner);
        return list != null ? new ArrayList<>((List<T>) list) : new ArrayList<T>();
    }

    public synchronized void removeSubscribers(Class<?> owner) {
        subscribers.remove(owner);
    }

    public synchronized void clear() {
        subscribers.clear();
    }
}
