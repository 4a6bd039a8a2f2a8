/*
 * Passes changes of the offline cache's availability to the registered listeners, such as the
 * login settings screen while it is resumed.
 */
package com.brivitra.haiku.android.syncmanager;

import java.util.concurrent.CopyOnWriteArrayList;

public class SyncStateNotifier {
    private static final SyncStateNotifier instance = new SyncStateNotifier();

    private final CopyOnWriteArrayList<SyncStateListener> listeners = new CopyOnWriteArrayList<>();

    public static SyncStateNotifier getInstance() {
        return instance;
    }

    public void addListener(SyncStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(SyncStateListener listener) {
        listeners.remove(listener);
    }

    public void notifyConnectionStateChanged(boolean isCacheEnabled) {
        for (SyncStateListener listener : listeners) {
            listener.onConnectionStateChanged(isCacheEnabled);
        }
    }
}
