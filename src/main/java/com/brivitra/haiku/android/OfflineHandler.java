/*
 * What an activity does along the switch into offline mode: whether a sync may start now, the
 * user's choice to upload the changes made offline or not, and a failed switch with its reason.
 */
package com.brivitra.haiku.android;

public interface OfflineHandler {
    boolean isSyncBlocked();

    void onUploadChoice(boolean upload);

    void onOfflineFailed(OfflineTransitionFailedReason reason, Throwable throwable);
}
