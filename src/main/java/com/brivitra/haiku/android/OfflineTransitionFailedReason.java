/*
 * Why a switch into offline mode failed.
 */
package com.brivitra.haiku.android;

public enum OfflineTransitionFailedReason {
    DOWNLOAD_FAILED,
    SYNC_FAILED,
    CACHE_DESERIALIZE_FAILED,
    CIPHER_KEY_MISSING,
    ACCOUNT_NOT_VERIFIED
}
