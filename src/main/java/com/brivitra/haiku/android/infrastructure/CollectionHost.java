/*
 * The app-wide hub of host events and display facts: screens subscribe an Observer to an event
 * while they are resumed and unsubscribe on pause, and read the screen density from it. clear
 * drops the hub with every subscription (a new session starts with a fresh one); isInitializing is
 * true while the hub is being set up, and the settings screen is blocked then, so the server is
 * not changed while a session's hub is built.
 */
package com.brivitra.haiku.android.infrastructure;

import android.content.res.Resources;

import java.util.EnumMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class CollectionHost {
    private static CollectionHost instance;
    private static volatile boolean initializing;

    private final Map<HostEvent, EventObservable> observables = new EnumMap<>(HostEvent.class);
    public final float density = Resources.getSystem().getDisplayMetrics().density;

    public static synchronized CollectionHost getInstance() {
        if (instance == null) {
            initializing = true;
            instance = new CollectionHost();
            initializing = false;
        }
        return instance;
    }

    public static boolean isInitializing() {
        return initializing;
    }

    public static boolean isSettingsBlocked() {
        return initializing;
    }

    public static synchronized void clear() {
        instance = null;
    }

    private CollectionHost() {
        for (HostEvent event : HostEvent.values()) {
            observables.put(event, new EventObservable());
        }
    }

    public void subscribe(HostEvent event, Observer observer) {
        if (observer != null) {
            observables.get(event).addObserver(observer);
        }
    }

    public void unsubscribe(HostEvent event, Observer observer) {
        if (observer != null) {
            observables.get(event).deleteObserver(observer);
        }
    }

    private static class EventObservable extends Observable {
    }
}
