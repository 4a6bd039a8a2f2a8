/*
 * The application's response cache, kept in memory: each response is stored under its identifier
 * as it arrives, so a listener runs at once (everything is already kept). clear drops them all.
 */
package com.brivitra.haiku.android.infrastructure;

import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceContent;

import java.util.HashMap;
import java.util.Map;

import app.core.data.registry.ResponseCache;

public class ResponseCacheImpl implements ResponseCache {
    private final Map<Identifier, ResourceContent<?>> responses = new HashMap<>();

    @Override
    public synchronized void put(Identifier identifier, ResourceContent<?> content) {
        responses.put(identifier, content);
    }

    @Override
    public void addListener(Listener listener) {
        listener.execute();
    }

    @Override
    public synchronized void clear() {
        responses.clear();
    }
}
