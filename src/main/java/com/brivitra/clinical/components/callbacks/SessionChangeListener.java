/*
 * Notified of the source of a session change and whether the session is open.
 */
package com.brivitra.clinical.components.callbacks;

public interface SessionChangeListener {

    void onSessionChanged(SessionTypeProvider source, boolean open);
}
