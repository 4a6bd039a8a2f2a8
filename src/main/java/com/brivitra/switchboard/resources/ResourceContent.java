/*
 * An entity as it travels to or from a resource controller, with the time it was produced.
 */
package com.brivitra.switchboard.resources;

import com.brivitra.switchboard.Entity;

public final class ResourceContent<E extends Entity> {
    private final E entity;
    private final long timestamp;

    public ResourceContent(E entity, long timestamp) {
        this.entity = entity;
        this.timestamp = timestamp;
    }

    public E getEntity() {
        return entity;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
