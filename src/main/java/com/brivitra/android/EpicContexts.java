/*
 * Makes the session's context levels. A patient context has patient-level settings under the
 * host's current level; with ownConnection it talks to the server through a child connection of
 * its own (which closing the context takes out of the hierarchy), else through the current one.
 */
package com.brivitra.android;

import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;

public final class EpicContexts {
    private EpicContexts() {
    }

    public static EpicApplicationContext createPatientContext(EpicHostActivity host, boolean ownConnection) {
        final EpicApplicationContext current = host.getEpicApplicationContext();
        final EpicSettings settings = new EpicSettings(current.getEpicSettings());
        final Connection connection = ownConnection ? new Connection(current.getConnection(), settings) : current.getConnection();
        return new EpicApplicationContext(connection, settings, current);
    }
}
