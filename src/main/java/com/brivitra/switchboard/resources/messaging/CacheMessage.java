/*
 * A change a controller asks the resource cache to make: put new content for an identifier, or
 * drop what is cached for it.
 */
package com.brivitra.switchboard.resources.messaging;

import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceContent;

public final class CacheMessage {
    public enum Kind {
        Update,
        Purge
    }

    private final Kind kind;
    private final Identifier identifier;
    private final ResourceContent<?> content;

    CacheMessage(Kind kind, Identifier identifier, ResourceContent<?> content) {
        this.kind = kind;
        this.identifier = identifier;
        this.content = content;
    }

    public Kind getKind() {
        return kind;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public ResourceContent<?> getContent() {
        return content;
    }
}
