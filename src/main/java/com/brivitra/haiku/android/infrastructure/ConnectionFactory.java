/*
 * Makes a new, not yet signed-in connection to a server address for the application: its web
 * client is the given one, or the signed-in session's client (LoginClientInfo) when none is given.
 */
package com.brivitra.haiku.android.infrastructure;

import com.brivitra.communication.Connection;
import com.brivitra.communication.webservices.WebClientInfo;
import com.brivitra.login.LoginClientInfo;

import app.core.environment.AppEnvironment;

import java.net.URL;

public final class ConnectionFactory {
    private ConnectionFactory() {
    }

    public static Connection create(HaikuApplication application, URL serverAddress, WebClientInfo clientInfo) {
        if (serverAddress == null) {
            return null;
        }
        return new Connection(clientInfo != null ? clientInfo : new LoginClientInfo(serverAddress, AppEnvironment.getApplicationInfo()));
    }
}
