/*
 * Holds the application the offline sync works for; the application registers itself when it is
 * created.
 */
package com.brivitra.haiku.android.syncmanager;

import android.app.Application;

public class SyncRegistry {
    private static final SyncRegistry instance = new SyncRegistry();

    private Application application;

    public static SyncRegistry getInstance() {
        return instance;
    }

    public synchronized void register(Application application) {
        this.application = application;
    }

}
