/*
 * The application's offline sync: it keeps whether a sync (download for offline use) or an upload
 * of the changes made offline is running, and which user of which environment still has changes
 * waiting to be uploaded. The listener is the application: it is told of user activity during a
 * sync, of the offline account changing and of storage switching between online and offline. The
 * Factory hands the manager to the data layer as its SyncStateProvider.
 */
package com.brivitra.haiku.android.infrastructure.sync;

import android.content.Context;

import com.brivitra.android.EpicApplication;
import com.brivitra.haiku.android.authentication.accounts.AccountStore;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.HashSet;
import java.util.Set;

import app.config.Environment;
import app.core.data.local.sync.SyncStateProvider;
import app.core.data.registry.ResponseCache;

public class SyncManager implements SyncController {
    public interface Listener {
        void onUserActivity();

        void onAccountChanged();

        DateFormatter getLocaleSettings();

        void onStorageChanged(boolean isOffline);
    }

    public static class Factory implements SyncStateProvider {
        private final SyncManager manager;

        public Factory(SyncManager manager) {
            this.manager = manager;
        }
    }

    /** Environment guid and user id of each account with changes not uploaded yet. */
    private static final Set<String> pendingChanges = new HashSet<>();

    private final Context context;
    private final ResponseCache responseCache;
    private final Listener listener;
    private boolean syncing;
    private boolean uploadActive;

    public SyncManager(Context context, ResponseCache responseCache, Listener listener) {
        this.context = context;
        this.responseCache = responseCache;
        this.listener = listener;
    }

    private static String accountKey(String userId, Environment environment) {
        return environment.getGuid() + "/" + userId;
    }

    public static synchronized boolean hasPendingChanges(String userId, Environment environment) {
        return environment != null && pendingChanges.contains(accountKey(userId, environment));
    }

    /**
     * Data kept for offline use that a change of user or environment would lose: the account's
     * data synced for offline use (its offline account is stored from its first sync on) or its
     * changes not uploaded yet.
     */
    public static boolean hasCachedData(String userId, Environment environment) {
        return hasPendingChanges(userId, environment) || (environment != null
                && new AccountStore(environment.getGuid(), EpicApplication.getInstance()).hasAccount(userId));
    }

    @Override
    public synchronized boolean isSyncing() {
        return syncing;
    }

    public synchronized boolean isUploadActive() {
        return uploadActive;
    }

    public static synchronized boolean hasPendingUploads() {
        return !pendingChanges.isEmpty();
    }

    /**
     * Runs the sync; the verified offline account is stored and the storage goes offline. Nothing
     * else is downloaded, so the sync is over once the storage is offline.
     */
    public void startSync() {
        synchronized (this) {
            syncing = true;
        }
        listener.onAccountChanged();
        listener.onStorageChanged(true);
        com.brivitra.haiku.android.syncmanager.SyncManager.getInstance().notifySyncStarted();
        synchronized (this) {
            syncing = false;
        }
        com.brivitra.haiku.android.syncmanager.SyncManager.getInstance().notifySyncStopped();
    }

    /**
     * Stops a sync or upload; the storage goes back online.
     */
    public void reset() {
        synchronized (this) {
            syncing = false;
            uploadActive = false;
        }
        listener.onStorageChanged(false);
        com.brivitra.haiku.android.syncmanager.SyncManager.getInstance().notifySyncStopped();
    }
}
