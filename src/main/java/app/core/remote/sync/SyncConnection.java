/*
 * The session's connection to the sync service.
 */
package app.core.remote.sync;

public interface SyncConnection {
    void disconnect();
}
