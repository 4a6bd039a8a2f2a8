/*
 * The reply to a save: the identifier that was saved and the cache changes the save brings.
 */
package com.brivitra.switchboard.resources.messaging;

import com.brivitra.switchboard.Identifier;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MultiResponseMessage {
    private final Identifier identifier;
    private final List<CacheMessage> messages;

    public MultiResponseMessage(Identifier identifier, CacheMessage... messages) {
        this.identifier = identifier;
        this.messages = Collections.unmodifiableList(Arrays.asList(messages));
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public List<CacheMessage> getMessages() {
        return messages;
    }
}
