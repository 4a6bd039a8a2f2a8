/*
 * Configures the web client for a signed-in session: login and authentication send the user's
 * credentials to the login service's Authenticate command, logout calls its Logout command and
 * keep-alive its KeepAlive command (the legacy EpicOnHand 2010 login service). The reply of
 * Authenticate is read as a LoginResult.
 */
package com.brivitra.login;

import com.brivitra.communication.AppType;
import com.brivitra.communication.AuthenticationRequest;
import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.KeepAliveRequest;
import com.brivitra.communication.KeepAliveResponse;
import com.brivitra.communication.LogoutRequest;
import com.brivitra.communication.LogoutResponse;
import com.brivitra.communication.webservices.WebClientInfo;

import app.core.environment.ApplicationInfo;
import app.messages.LegacyServerCommand;

import java.net.URL;
import java.util.TimeZone;

public class LoginClientInfo extends WebClientInfo {
    public static final String AUTHENTICATE = "urn:epicsystems-com:EpicOnHand.2010.Services.Login.Authenticate";
    public static final String LOGOUT = "urn:epicsystems-com:EpicOnHand.2010.Services.Login.Logout";
    public static final String KEEP_ALIVE = "urn:epicsystems-com:EpicOnHand.2010.Services.Login.KeepAlive";

    public LoginClientInfo(URL serviceLocation, ApplicationInfo applicationInfo) {
        super(serviceLocation, "Mobile", "Internal", TimeZone.getDefault(), 30.0d, applicationInfo.getName(), AppType.fromInt(applicationInfo.getApplicationId()), applicationInfo.getVersion(), applicationInfo.getDeviceName(), applicationInfo.getOsVersion());
    }

    @Override
    protected Command<LogoutRequest, LogoutResponse> createLogoutCommand(Connection connection) {
        Command<LogoutRequest, LogoutResponse> logout = new LegacyServerCommand<>(connection, LOGOUT, new LogoutRequest(), LogoutResponse.class);
        logout.addOption(ConnectionOption.SuppressConnectionErrors);
        return logout;
    }

    @Override
    protected Command<?, ? extends AuthenticationResult> createLoginCommand(Connection connection, AuthenticationRequest request) {
        return createAuthenticationCommand(connection, request);
    }

    /** The credentials go to the server before a session exists, so the command needs none. */
    @Override
    protected Command<?, ? extends AuthenticationResult> createAuthenticationCommand(Connection connection, AuthenticationRequest request) {
        Command<AuthenticationRequest, LoginResult> authenticate = new LegacyServerCommand<>(connection, AUTHENTICATE, request, LoginResult.class);
        authenticate.setRequiresAuthentication(false);
        return authenticate;
    }

    @Override
    protected Command<KeepAliveRequest, KeepAliveResponse> createKeepAliveCommand(Connection connection) {
        Command<KeepAliveRequest, KeepAliveResponse> keepAlive = new LegacyServerCommand<>(connection, KEEP_ALIVE, new KeepAliveRequest(), KeepAliveResponse.class);
        keepAlive.addOption(ConnectionOption.SuppressConnectionErrors);
        return keepAlive;
    }
}
