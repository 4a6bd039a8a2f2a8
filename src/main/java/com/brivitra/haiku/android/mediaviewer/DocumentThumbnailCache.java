/*
 * The media viewer's document thumbnails, one shared object per session (EpicSettings.sharedObject):
 * a screen about to open the viewer asks for it so the viewer's thumbnails outlive the viewer.
 */
package com.brivitra.haiku.android.mediaviewer;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public final class DocumentThumbnailCache {

    private final Map<String, Bitmap> thumbnails = new HashMap<>();

    public synchronized Bitmap get(String documentId) {
        return thumbnails.get(documentId);
    }

    public synchronized void put(String documentId, Bitmap thumbnail) {
        thumbnails.put(documentId, thumbnail);
    }
}
