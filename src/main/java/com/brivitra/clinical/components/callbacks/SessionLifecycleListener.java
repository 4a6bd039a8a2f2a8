/*
 * Listener with the two lifecycle hooks onStart2 and onStop2.
 */
package com.brivitra.clinical.components.callbacks;

public interface SessionLifecycleListener {

    void onStart2();

    void onStop2();

    /** A session of the listener's type has started (no recovery): as onStart2. */
    default void onSessionStart() {
        onStart2();
    }

    /** The session was recovered after an interruption: as onStop2. */
    default void onSessionRecovered() {
        onStop2();
    }

    /** A save of the session is in progress. */
    default void onSessionBusy() {
    }
}
