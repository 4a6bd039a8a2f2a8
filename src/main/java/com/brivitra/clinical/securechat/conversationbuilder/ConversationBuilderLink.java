/*
 * A deep link that starts a new conversation: the path securechat/builder (beside the
 * conversation links securechat/conversation/<id>).
 */
package com.brivitra.clinical.securechat.conversationbuilder;

import android.net.Uri;

import java.util.List;

public final class ConversationBuilderLink {
    private final Uri uri;

    public ConversationBuilderLink(Uri uri) {
        this.uri = uri;
    }

    public boolean isBuilderLink() {
        if (uri == null) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 2 && "securechat".equals(segments.get(0)) && "builder".equals(segments.get(1));
    }
}
