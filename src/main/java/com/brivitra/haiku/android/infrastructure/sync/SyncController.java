/*
 * What screens ask of the offline sync: whether one is running.
 */
package com.brivitra.haiku.android.infrastructure.sync;

public interface SyncController {
    boolean isSyncing();
}
