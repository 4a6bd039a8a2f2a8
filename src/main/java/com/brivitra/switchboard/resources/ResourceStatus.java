/*
 * The state of a resource handed to delegates with each update: whether a load or save is still
 * running, and when the entity delivered was fetched (milliseconds, 0 when never).
 */
package com.brivitra.switchboard.resources;

public final class ResourceStatus {
    private final boolean busy;
    private final long timestamp;

    public ResourceStatus(boolean busy, long timestamp) {
        this.busy = busy;
        this.timestamp = timestamp;
    }

    public boolean isBusy() {
        return busy;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
