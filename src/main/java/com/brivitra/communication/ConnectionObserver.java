/*
 * Told about a connection's life (opened, connected, disconnected, closed) and about each command
 * it sends and receives.
 */
package com.brivitra.communication;

public interface ConnectionObserver {
    void onOpened(Connection connection);

    void onClosed(Connection connection);

    void onConnected(Connection connection);

    void onDisconnected(Connection connection);

    void onCommandReceived(Connection connection, Command<?, ?> command);

    void onCommandSent(Connection connection, Command<?, ?> command);
}
