/*
 * Told when the offline cache becomes available or unavailable (SyncStateNotifier).
 */
package com.brivitra.haiku.android.syncmanager;

public interface SyncStateListener {
    void onConnectionStateChanged(boolean isCacheEnabled);
}
