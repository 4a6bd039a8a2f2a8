/*
 * Who the client is and how it talks to one server: the server's service location (the
 * environment's address), the app's name, id and version, the device, and the commands the
 * connection uses to log in, authenticate again, keep the session alive and log out. Each kind
 * of login (for example multi-factor) is a subclass.
 */
package com.brivitra.communication.webservices;

import com.brivitra.communication.AppType;
import com.brivitra.communication.AuthenticationRequest;
import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.KeepAliveRequest;
import com.brivitra.communication.KeepAliveResponse;
import com.brivitra.communication.LogoutRequest;
import com.brivitra.communication.LogoutResponse;
import com.brivitra.communication.webservices.execution.CommandWebAPIServiceOperation;
import com.brivitra.util.ServiceOperation;

import java.net.URL;
import java.util.TimeZone;

public abstract class WebClientInfo {
    private final URL serviceLocation;
    private final double timeoutSeconds;
    private final String applicationName;
    private final AppType applicationId;
    private final String applicationVersion;

    /** The device and deployment types, time zone, device name and OS version describe the client only. */
    protected WebClientInfo(URL serviceLocation, String deviceType, String deploymentType, TimeZone timeZone,
                            double timeoutSeconds, String applicationName, AppType applicationId,
                            String applicationVersion, String deviceName, String osVersion) {
        this.serviceLocation = serviceLocation;
        this.timeoutSeconds = timeoutSeconds;
        this.applicationName = applicationName;
        this.applicationId = applicationId;
        this.applicationVersion = applicationVersion;
    }

    public URL getServiceLocation() {
        return serviceLocation;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public AppType getApplicationId() {
        return applicationId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public double getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /** The request context of one command; subclasses mark what differs for their logins. */
    public Object createRequestContext(Command<?, ?> command) {
        return new WebRequestContext();
    }

    /** The operation that carries one command to the service. */
    public ServiceOperation createOperation(Command<?, ?> command) {
        return new CommandWebAPIServiceOperation(command);
    }

    /** Sets up an operation before it is sent: this client's timeout. */
    protected void configureOperation(ServiceOperation operation) {
        operation.setTimeoutMillis((int) (timeoutSeconds * 1000));
    }

    /** The command's operation, made and set up the client's way, for the connection to send. */
    public final ServiceOperation operation(Command<?, ?> command) {
        ServiceOperation operation = createOperation(command);
        configureOperation(operation);
        return operation;
    }

    protected abstract Command<LogoutRequest, LogoutResponse> createLogoutCommand(Connection connection);

    protected abstract Command<?, ? extends AuthenticationResult> createLoginCommand(Connection connection, AuthenticationRequest request);

    protected abstract Command<?, ? extends AuthenticationResult> createAuthenticationCommand(Connection connection, AuthenticationRequest request);

    protected abstract Command<KeepAliveRequest, KeepAliveResponse> createKeepAliveCommand(Connection connection);

    /** The commands, for the connection that runs them. */
    public final Command<?, ? extends AuthenticationResult> loginCommand(Connection connection, AuthenticationRequest request) {
        return createLoginCommand(connection, request);
    }

    public final Command<?, ? extends AuthenticationResult> authenticationCommand(Connection connection, AuthenticationRequest request) {
        return createAuthenticationCommand(connection, request);
    }

    public final Command<KeepAliveRequest, KeepAliveResponse> keepAliveCommand(Connection connection) {
        return createKeepAliveCommand(connection);
    }

    public final Command<LogoutRequest, LogoutResponse> logoutCommand(Connection connection) {
        return createLogoutCommand(connection);
    }
}
