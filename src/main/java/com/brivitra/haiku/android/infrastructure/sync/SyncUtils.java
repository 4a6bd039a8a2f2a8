/*
 * Rules of the offline sync shared by the screens: a sync may start only for a signed-in user
 * while none runs; one is required at start-up while changes wait to be uploaded; an intent
 * flagged for sync tells the screen it starts to sync.
 */
package com.brivitra.haiku.android.infrastructure.sync;

import android.content.Intent;

import com.brivitra.communication.EpicSettings;

public final class SyncUtils {
    public static final String EXTRA_SYNC = "com.brivitra.haiku.sync";

    private SyncUtils() {
    }

    public static boolean canSync(SyncController syncManager, EpicSettings settings) {
        return syncManager != null && settings != null && settings.getUserID() != null && !syncManager.isSyncing();
    }

    public static boolean isSyncRequired(SyncManager syncManager) {
        return !syncManager.isSyncing() && SyncManager.hasPendingUploads();
    }

    public static void flagSyncIntent(Intent intent) {
        intent.putExtra(EXTRA_SYNC, true);
    }
}
