/*
 * The sync connection of a signed-in session: HaikuApplication.onConnected sets it and the logout
 * disconnects and drops it. Screens ask it for a speech session (SyncConnection.createSpeechHelper).
 */
package app.core.remote.sync;

public final class SessionSyncConnection implements SyncConnection {
    /** Holds nothing open: the session's own connection is closed by the logout. */
    @Override
    public void disconnect() {
    }
}
