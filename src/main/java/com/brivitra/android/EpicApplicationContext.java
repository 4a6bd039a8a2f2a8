/*
 * The session context the application holds: a connection and the settings of one level. create
 * makes a root context.
 */
package com.brivitra.android;

import com.brivitra.communication.Connection;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;

public class EpicApplicationContext implements EpicContext {
    private final Connection connection;
    private final EpicSettings settings;
    private final EpicContext root;

    protected EpicApplicationContext(Connection connection, EpicSettings settings, EpicContext root) {
        this.connection = connection;
        this.settings = settings;
        this.root = root;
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
        return root == null ? this : root;
    }
}
