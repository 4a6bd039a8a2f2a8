/*
 * Builds cache messages.
 */
package com.brivitra.switchboard.resources.messaging;

import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceContent;

public final class CacheMessages {
    private CacheMessages() {
    }

    public static CacheMessage update(Identifier identifier, ResourceContent<?> content) {
        return new CacheMessage(CacheMessage.Kind.Update, identifier, content);
    }

    /**
     * A purge has no content, so getContent on it returns null; check getKind for Update before
     * reading the content.
     */
    public static CacheMessage purge(Identifier identifier) {
        return new CacheMessage(CacheMessage.Kind.Purge, identifier, null);
    }
}
