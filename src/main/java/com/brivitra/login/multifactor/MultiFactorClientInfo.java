/*
 * Configures the web client for a multifactor login session. Login becomes an
 * InitiateLoginOperation, logout becomes an AbortAttemptOperation, keep-alive uses a legacy server
 * command, and plain authentication is refused. Every command is wrapped in a
 * CommandWebAPIServiceOperation, and commands that do not require authentication get an
 * "Unauthenticated" request context.
 */
package com.brivitra.login.multifactor;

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
import com.brivitra.communication.webservices.WebRequestContext;
import com.brivitra.communication.webservices.execution.CommandWebAPIServiceOperation;
import com.brivitra.util.ServiceOperation;

import app.core.environment.ApplicationInfo;
import app.messages.LegacyServerCommand;

import java.net.URL;
import java.util.TimeZone;

public class MultiFactorClientInfo extends WebClientInfo {
    /**
     * The install ID from ApplicationInfo, sent as the install ID of every InitiateLogin request.
     */
    private final String sessionKey;

    public MultiFactorClientInfo(URL serviceLocation, ApplicationInfo applicationInfo) {
        // The name, application ID, version, device name and OS version are read from
        // applicationInfo once, at construction.
        super(serviceLocation, "Mobile", "Internal", TimeZone.getDefault(), 30.0d, applicationInfo.getName(), AppType.fromInt(applicationInfo.getApplicationId()), applicationInfo.getVersion(), applicationInfo.getDeviceName(), applicationInfo.getOsVersion());
        this.sessionKey = applicationInfo.getInstallId();
    }

    
    @Override
    public ServiceOperation createOperation(Command<?, ?> command) {
        return new CommandWebAPIServiceOperation(command);
    }

    
    @Override
    public Object createRequestContext(Command<?, ?> command) {
        WebRequestContext response = (WebRequestContext) super.createRequestContext(command);
        // InitiateLoginOperation turns requiresAuthentication off, so its requests are marked
        // unauthenticated here. The cast assumes the base always builds a WebRequestContext.
        if (!command.getRequiresAuthentication()) {
            response.setAuthenticationType("Unauthenticated");
        }
        return response;
    }

    
    @Override
    protected Command<LogoutRequest, LogoutResponse> createLogoutCommand(Connection connection) {
        return new AbortAttemptOperation(connection);
    }

    
    @Override
    protected Command<?, ? extends AuthenticationResult> createLoginCommand(Connection connection, AuthenticationRequest request) {
        // The request must be an InitiateLoginParams, or the cast throws ClassCastException. The
        // platform ID passed is always 2 here.
        return new InitiateLoginOperation(
                connection,
                (InitiateLoginParams) request,
                getApplicationId().value(),
                2,
                this.sessionKey
        );
    }

    
    @Override
    protected Command<?, ? extends AuthenticationResult> createAuthenticationCommand(Connection connection, AuthenticationRequest request) {
        // A multifactor session supports only the login flow above, so any authentication attempt
        // throws.
        throw new UnsupportedOperationException("Authentication is not supported on multiFactor session");
    }

    
    @Override
    protected Command<KeepAliveRequest, KeepAliveResponse> createKeepAliveCommand(Connection connection) {
        Command<KeepAliveRequest, KeepAliveResponse> keepAlive = new LegacyServerCommand<>(connection, "urn:epicsystems-com:EpicOnHand.2010.Services.Login.KeepAlive", new KeepAliveRequest(), KeepAliveResponse.class);
        // SuppressConnectionErrors is added to this keep-alive command only.
        keepAlive.addOption(ConnectionOption.SuppressConnectionErrors);
        return keepAlive;
    }

    
    /**
     * Empty override: no base configuration runs for this client's operations.
     */
    @Override
    protected void configureOperation(ServiceOperation operation) {
    }
}
