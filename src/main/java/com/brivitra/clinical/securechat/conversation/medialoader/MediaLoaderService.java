/*
 * The broadcast that tells screens an image message's thumbnail is in the thumbnail cache: its
 * conversation and document IDs.
 */
package com.brivitra.clinical.securechat.conversation.medialoader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class MediaLoaderService {
    /**
     * Prefixing the action with the class name keeps it distinct from other apps' actions.
     * createIntentFilter and broadcastLoaded both use it.
     */
    public static final String ACTION_MEDIA_LOADED = MediaLoaderService.class.getName() + ".MEDIA_LOADED";
    public static final String EXTRA_CONVERSATION_ID = "conversationId";
    public static final String EXTRA_DOCUMENT_ID = "documentId";

    private MediaLoaderService() {
    }

    /**
     * The filter matches only the action. Receivers tell conversations and documents apart by the
     * two extras.
     */
    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ACTION_MEDIA_LOADED);
    }

    public static void broadcastLoaded(Context context, String conversationId, String documentId) {
        // setPackage limits delivery to receivers in this app's own package. Each broadcast
        // carries exactly one conversation ID and one document ID.
        context.sendBroadcast(new Intent(ACTION_MEDIA_LOADED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CONVERSATION_ID, conversationId)
                .putExtra(EXTRA_DOCUMENT_ID, documentId));
    }
}
