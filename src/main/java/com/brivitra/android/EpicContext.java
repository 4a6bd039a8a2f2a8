/*
 * A level of the user's session (the login's root, a department, a patient): the connection to
 * the server and the settings of that level.
 */
package com.brivitra.android;

import com.brivitra.communication.Connection;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;

public interface EpicContext {
    Connection getConnection();

    EpicSettings getEpicSettings();

    ContextType getContextType();

    // The login's root level; the root itself for a root context.
    EpicContext getRootContext();
}
