/*
 * Starts the switch into offline mode for an activity. The switch needs a verified offline account
 * with its cipher key (the offline data is encrypted with it); without a connection, a forced
 * download can't be made. When the handler reports the sync blocked nothing starts; a failure goes
 * to the handler with its reason; otherwise the sync runs and the home screen is relaunched, built
 * for offline mode (its menu and banner).
 */
package com.brivitra.haiku.android;

import com.brivitra.haiku.android.authentication.accounts.EncryptedAccount;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

public class SyncStarter {
    private final boolean connectionAvailable;
    private final boolean forceDownload;
    private final OfflineHandler handler;
    private final HaikuActivity activity;
    private final HaikuApplication application;

    public SyncStarter(boolean connectionAvailable, boolean forceDownload, OfflineHandler handler, HaikuActivity activity, HaikuApplication application) {
        this.connectionAvailable = connectionAvailable;
        this.forceDownload = forceDownload;
        this.handler = handler;
        this.activity = activity;
        this.application = application;
    }

    public void start() {
        if (handler.isSyncBlocked()) {
            return;
        }
        EncryptedAccount account = application.getOfflineAccount();
        if (account == null) {
            handler.onOfflineFailed(OfflineTransitionFailedReason.ACCOUNT_NOT_VERIFIED, null);
            return;
        }
        if (account.getCipherKey() == null) {
            handler.onOfflineFailed(OfflineTransitionFailedReason.CIPHER_KEY_MISSING, null);
            return;
        }
        if (forceDownload && !connectionAvailable) {
            handler.onOfflineFailed(OfflineTransitionFailedReason.DOWNLOAD_FAILED, null);
            return;
        }
        application.getSyncManager().startSync();
        activity.finishWithMessage(null, false, false);
    }
}
