/*
 * Thumbnails of the chat's image messages, by document ID, for the conversation shown last; the
 * documents that failed to load are remembered so they are not asked for again.
 */
package com.brivitra.clinical.securechat.core.imagecache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SecureChatThumbnailCache {
    private final Map<String, Bitmap> thumbnails = new HashMap<>();
    private final Set<String> failures = new HashSet<>();
    private String lastConversationId;

    public synchronized Bitmap get(String documentId) {
        return thumbnails.get(documentId);
    }

    public synchronized void put(String documentId, Bitmap thumbnail) {
        thumbnails.put(documentId, thumbnail);
        failures.remove(documentId);
    }

    public synchronized void putFailure(String documentId) {
        failures.add(documentId);
    }

    public synchronized boolean hasFailed(String documentId) {
        return failures.contains(documentId);
    }

    public synchronized void clearCache() {
        thumbnails.clear();
        failures.clear();
    }

    public synchronized void removeAllFailures() {
        failures.clear();
    }

    public synchronized String getLastConversationId() {
        return lastConversationId;
    }

    public synchronized void setLastConversationId(String conversationId) {
        lastConversationId = conversationId;
    }
}
