/*
 * Which activity shows the offline sync's progress: the resumed activity registers itself and
 * unregisters on pause. When it is a Listener it is told when a sync starts and stops.
 */
package com.brivitra.haiku.android.syncmanager;

import android.app.Activity;

public class SyncManager {
    public interface Listener {
        void onSyncStarted();

        void onSyncStopped();
    }

    private static final SyncManager instance = new SyncManager();

    private Activity activity;

    public static SyncManager getInstance() {
        return instance;
    }

    public synchronized Activity getActivity() {
        return activity;
    }

    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void notifySyncStarted() {
        Activity current = getActivity();
        if (current instanceof Listener) {
            ((Listener) current).onSyncStarted();
        }
    }

    public void notifySyncStopped() {
        Activity current = getActivity();
        if (current instanceof Listener) {
            ((Listener) current).onSyncStopped();
        }
    }
}
