/*
 * A row of the conversation showing an image message: its thumbnail once the media loader has it
 * (asked for when the row first shows the message), kept under the document's ID.
 */
package com.brivitra.clinical.securechat.conversation.views;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.brivitra.clinical.securechat.ViewIds;
import com.brivitra.clinical.securechat.core.imagecache.SecureChatThumbnailCache;
import com.brivitra.clinical.securechat.services.Message;

public class ImageMessageItemView extends MessageItemView {
    /**
     * Found under ViewIds.message_image in the layout that MessageViewBinder gives every message
     * row.
     */
    private final ImageView imageView;

    ImageMessageItemView(View itemView, MessageViewBinder.Host host) {
        super(itemView, host);
        imageView = itemView.findViewById(ViewIds.message_image);
    }

    @Override
    protected String getViewKey(Message message) {
        // The row is keyed by the document ID rather than the message key, so the host can find it
        // when that document's thumbnail arrives. With no media information the key is null, and
        // MessageItemView.bind then registers nothing.
        return message.getMediaInformation() == null ? null : String.valueOf(message.getMediaInformation().getDocumentID());
    }

    @Override
    protected void bind(Message message) {
        super.bind(message);
        // Shown even before a thumbnail exists. Until one loads, showThumbnail leaves it with no
        // bitmap.
        imageView.setVisibility(View.VISIBLE);
        String documentId = getViewKey(message);
        // A load is asked for only on a cache miss, so rebinding a row whose thumbnail is cached
        // sends no request.
        if (documentId != null && !showThumbnail(documentId)) {
            host.onMediaLoadRequested(documentId);
        }
    }

    public void onMediaLoaded() {
        Message message = getBoundItem();
        // Reads the currently bound message rather than the one that asked. A recycled row
        // therefore shows the thumbnail for what it displays now.
        if (message != null && getViewKey(message) != null) {
            showThumbnail(getViewKey(message));
        }
    }

    private boolean showThumbnail(String documentId) {
        Bitmap thumbnail = host.getEpicSettings() == null ? null
                : host.getEpicSettings().sharedObject(SecureChatThumbnailCache.class).get(documentId);
        // A null thumbnail is also set, which clears a bitmap left over from the message this row
        // showed before.
        imageView.setImageBitmap(thumbnail);
        return thumbnail != null;
    }
}
