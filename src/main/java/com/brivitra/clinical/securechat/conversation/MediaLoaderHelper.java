/*
 * Loads the thumbnails of a conversation's image messages (Epic.Mobile.MediaViewer.GetMediaThumbnail)
 * into the thumbnail cache and broadcasts each one loaded; a document that failed is not asked for
 * again, and one that needs break-the-glass first waits for it.
 */
package com.brivitra.clinical.securechat.conversation;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.brivitra.clinical.securechat.conversation.medialoader.MediaLoadEvents;
import com.brivitra.clinical.securechat.conversation.medialoader.MediaLoaderService;
import com.brivitra.clinical.securechat.core.imagecache.SecureChatThumbnailCache;
import com.brivitra.clinical.securechat.services.Message;
import com.brivitra.clinical.securechat.services.MessageType2;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.command.GetMediaThumbnail;
import com.brivitra.haiku.communication.sharedcommand.GetMediaFile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaLoaderHelper {
    /**
     * Used for both the width and the height in the thumbnail request, so the server is asked for
     * a 256 by 256 thumbnail.
     */
    private static final int THUMBNAIL_SIZE = 256;

    public interface Host {
        Context getContext();

        Connection getEpicConnection();

        EpicSettings getEpicSettings();

        boolean requiresBreakTheGlass(String encounterId);
    }

    private final Host host;
    /**
     * Document IDs whose thumbnail request is in flight. An ID is added before the command starts
     * and removed first thing in its callback, so a repeat call for the same document while one is
     * pending returns early. A document listed twice in one batch is therefore requested once.
     */
    private final Set<String> loading = new HashSet<>();
    private MediaLoadEvents.Listener listener;
    /**
     * Set by release(). After that, loadMedia starts no new requests, but callbacks for requests
     * already started still run, fill the cache and broadcast.
     */
    private boolean released;

    public MediaLoaderHelper(Host host) {
        this.host = host;
    }

    public void setListener(MediaLoadEvents.Listener listener) {
        this.listener = listener;
        // A non-null listener hears onReady at once. Passing null only drops the old listener and
        // notifies no one.
        if (listener != null) {
            listener.onReady();
        }
    }

    /** Loads the thumbnails of the image messages among these (the model is the conversation they belong to). */
    public void loadMessageMedia(String conversationId, List<Message> messages, ConversationModel model) {
        if (messages == null) {
            return;
        }
        for (Message message : messages) {
            // A message is skipped if it is not an image, has no media information, or its
            // encounter needs break-the-glass. Nothing is recorded for a skipped message, so its
            // thumbnail loads only if this method or loadMedia is called again later.
            if (message.getType() == MessageType2.ImageMessage && message.getMediaInformation() != null
                    && !host.requiresBreakTheGlass(message.getPatientMediaEncounter())) {
                // The ID is formed with String.valueOf, the same way
                // ImageMessageItemView.getViewKey forms it. The cache key, the broadcast extra and
                // the row's registered key therefore match.
                loadMedia(conversationId, String.valueOf(message.getMediaInformation().getDocumentID()));
            }
        }
    }

    public void loadMedia(final String conversationId, final String documentId) {
        EpicSettings settings = host.getEpicSettings();
        // With no settings or no connection there is no cache to consult and no way to send, so
        // the call is dropped rather than queued.
        if (released || settings == null || host.getEpicConnection() == null || loading.contains(documentId)) {
            return;
        }
        final SecureChatThumbnailCache cache = settings.sharedObject(SecureChatThumbnailCache.class);
        // A document already cached, or recorded as failed, is not requested again for as long as
        // the shared cache keeps that entry.
        if (cache.get(documentId) != null || cache.hasFailed(documentId)) {
            return;
        }
        loading.add(documentId);
        // The application context is captured now because the broadcast happens later, in the
        // command's callback.
        final Context appContext = host.getContext().getApplicationContext();
        // The thumbnail request is passed as its GetMediaFile.Request type, so the command is
        // paired with GetMediaFile.Response, whose getContent holds the image bytes.
        new Command<>(host.getEpicConnection(), "Epic.Mobile.MediaViewer.GetMediaThumbnail",
                (GetMediaFile.Request) new GetMediaThumbnail.Request(documentId, THUMBNAIL_SIZE, THUMBNAIL_SIZE), GetMediaFile.Response.class)
                .beginExecuteWithDelegate(null, (context, command) -> {
                    // Removed before any result check, so a failed or empty reply never leaves the
                    // document stuck as loading. The failure is recorded in the cache instead.
                    loading.remove(documentId);
                    // A command error, a null response and null content all reduce to null here,
                    // so the single check below handles every unusable reply.
                    byte[] content = command.hasError() || command.getResponse() == null ? null : command.getResponse().getContent();
                    if (content == null || content.length == 0) {
                        // The failure mark is what makes the hasFailed check above skip this
                        // document on later calls.
                        cache.putFailure(documentId);
                        return;
                    }
                    cache.put(documentId, BitmapFactory.decodeByteArray(content, 0, content.length));
                    // Only a stored thumbnail is broadcast. Receivers can then read it from the
                    // cache under this conversation and document ID.
                    MediaLoaderService.broadcastLoaded(appContext, conversationId, documentId);
                });
    }

    public void clearConversation(String conversationId) {
        EpicSettings settings = host.getEpicSettings();
        if (settings != null) {
            // Clears the whole shared thumbnail cache held by the settings. With no settings,
            // nothing happens.
            settings.sharedObject(SecureChatThumbnailCache.class).clearCache();
        }
    }

    public void release() {
        // Setting the flag before notifying means loadMedia already refuses new work by the time
        // the listener hears onStopped.
        released = true;
        if (listener != null) {
            listener.onStopped();
        }
    }
}
