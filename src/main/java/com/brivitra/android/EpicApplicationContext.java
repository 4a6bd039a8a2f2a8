/*
 * The session context the application holds: a connection and the settings of one level, under
 * the level above (none for the login's root). create makes a root context; close leaves a level
 * for the one above.
 */
package com.brivitra.android;

import com.brivitra.communication.Connection;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;

public class EpicApplicationContext implements EpicContext {
    private final Connection connection;
    private final EpicSettings settings;
    private final EpicContext parent;

    protected EpicApplicationContext(Connection connection, EpicSettings settings, EpicContext parent) {
        this.connection = connection;
        this.settings = settings;
        this.parent = parent;
    }

    public static EpicApplicationContext create(Connection connection, EpicSettings settings) {
        return new EpicApplicationContext(connection, settings, null);
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public EpicSettings getEpicSettings() {
        return settings;
    }

    @Override
    public ContextType getContextType() {
        return settings == null ? ContextType.ROOT : settings.getType();
    }

    @Override
    public EpicContext getRootContext() {
        return parent == null ? this : parent.getRootContext();
    }

    public boolean isContextType(ContextType type) {
        return getContextType() == type;
    }

    /**
     * Leaves this level: a connection of its own is taken out of the connection hierarchy, and
     * the application, while it holds this context, goes back to the level above.
     */
    public void close() {
        if (parent == null) return;
        if (connection != null && connection != parent.getConnection()) {
            connection.removeFromConnectionHierarchy();
        }
        final EpicApplication application = EpicApplication.getInstance();
        if (application != null && application.getEpicApplicationContext() == this) {
            application.setApplicationContext(parent);
        }
    }
}
