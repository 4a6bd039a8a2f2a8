/*
 * The app's line to the server. Its address is the base URL of the environment the user picked
 * (app.config.Environment#getUrl, handed in by whoever opens the connection); commands go to it
 * as HTTP POSTs to <address>/<command name> with the request as JSON (TransportNames) and the
 * session token of its EpicSettings, and the reply is read back as JSON into the command's typed
 * response; an error reply's Title, Message and typed body ("Type") make the CommandError. connect/disconnect set and drop the authenticated session and tell the observer;
 * logout commands and operations run when the session logs out. A department or patient level
 * may have a child connection under the login's root connection: the same server and client,
 * its own settings; it lives while its parent's session does, until it is taken out of the
 * hierarchy. The user's locale (set through the delegate's locale handler) goes with every
 * request as its language.
 */
package com.brivitra.communication;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivitra.communication.serialization.TransportNames;
import com.brivitra.communication.webservices.WebClientInfo;
import com.brivitra.communication.webservices.WebRequestContext;
import com.brivitra.communication.webservices.execution.CommandWebAPIServiceOperation;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.SecurityPoint;
import com.brivitra.util.SecurityPointProvider;
import com.brivitra.util.ServiceOperation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Connection implements SecurityPointProvider {
    private static final String TAG = "Connection";
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Connection");
        t.setDaemon(true);
        return t;
    });

    /** Shows the alert for a command error that its caller did not suppress. */
    public interface AlertListener {
        void showAlert(String title, String message);
    }

    /** Hands the user's locale to the connection. */
    public interface LocaleHandler {
        void setLocale(Locale locale);
    }

    /** What the app talks to the connection through. */
    public final class Delegate {
        public LocaleHandler getLocaleHandler() {
            return locale -> getRootConnection().locale = locale;
        }
    }

    private final URL serverUrl;
    private final WebClientInfo clientInfo;
    private final Connection parent;
    private final Delegate delegate = new Delegate();
    private volatile Locale locale;
    private EpicSettings epicSettings;
    private ConnectionObserver observer;
    private AlertListener alertListener;
    private final List<LogoutCommand<?, ?>> logoutCommands = new ArrayList<>();
    private final List<Runnable> logoutOperations = new ArrayList<>();
    private List<LogoutCommand<?, ?>> cachedLogoutCommands;

    public Connection(URL serverUrl) {
        this.serverUrl = serverUrl;
        this.clientInfo = null;
        this.parent = null;
    }

    /** A connection to the client info's service location, logging in the client info's way. */
    public Connection(WebClientInfo clientInfo) {
        this.serverUrl = clientInfo.getServiceLocation();
        this.clientInfo = clientInfo;
        this.parent = null;
    }

    /** A child connection for a department or patient level: the parent's server and client, these settings. */
    public Connection(Connection parent, EpicSettings settings) {
        this.serverUrl = parent.serverUrl;
        this.clientInfo = parent.clientInfo;
        this.parent = parent;
        this.epicSettings = settings;
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public WebClientInfo getClientInfo() {
        return clientInfo;
    }

    public static boolean isAuthenticated(Connection connection) {
        return connection != null && connection.isConnectionAuthenticated();
    }

    public URL getServerUrl() {
        return serverUrl;
    }

    /** The login's connection, at the top of the hierarchy. */
    public Connection getRootConnection() {
        return parent == null ? this : parent.getRootConnection();
    }

    /**
     * Takes this child connection out of its parent's (its level is left): its session ends here
     * only. The root connection has no parent to leave.
     */
    public void removeFromConnectionHierarchy() {
        if (parent != null) {
            epicSettings = null;
        }
    }

    public boolean isConnectionAuthenticated() {
        return epicSettings != null && epicSettings.getSessionToken() != null
                && (parent == null || parent.isConnectionAuthenticated());
    }

    public EpicSettings getEpicSettings() {
        return epicSettings;
    }

    /** The settings of the session this connection serves (the context its commands run in). */
    public EpicSettings getConnectionContext() {
        return epicSettings;
    }

    public ServerInfo getServerInfo() {
        return epicSettings == null ? null : epicSettings.getServerInfo();
    }

    /** The signed-in user's access to a security point; unavailable when signed out. */
    @Override
    public AccessLevel getAccessibility(SecurityPoint securityPoint) {
        return epicSettings == null ? AccessLevel.Unavailable : epicSettings.getAccessibility(securityPoint);
    }

    public boolean hasCapability(HaikuCapability capability) {
        ServerInfo info = getServerInfo();
        return info != null && info.hasCapability(capability);
    }

    /** Starts the authenticated session these settings (token, timeout, server info) describe. */
    public void connect(EpicSettings settings) {
        this.epicSettings = settings;
        if (observer != null) {
            observer.onOpened(this);
            observer.onConnected(this);
        }
    }

    public void disconnect() {
        boolean wasAuthenticated = isConnectionAuthenticated();
        this.epicSettings = null;
        if (observer != null) {
            if (wasAuthenticated) observer.onDisconnected(this);
            observer.onClosed(this);
        }
    }

    /** The server ended the session; the observer hears of it only when notify is set. */
    public void didBecomeUnauthenticated(boolean notify) {
        this.epicSettings = null;
        if (notify && observer != null) {
            observer.onDisconnected(this);
        }
    }

    /** Authenticates the signed-in user again with the password; the listener hears the result. */
    public void beginAuthenticate(EpicSettings context, String password, AuthenticationResultListener listener) {
        beginAuthenticate(new AuthenticationRequest(context.getLoginID(), password), listener);
    }

    /**
     * Sends the client info's authentication command for the request; the listener gets the
     * result, or the command's error, on the main thread.
     */
    public void beginAuthenticate(AuthenticationRequest request, final AuthenticationResultListener listener) {
        Command<?, ? extends AuthenticationResult> command = clientInfo.authenticationCommand(this, request);
        command.addOptions(ConnectionOption.SuppressConnectionErrors, ConnectionOption.RetainOwner);
        command.beginExecuteWithDelegate(null, (context, finished) ->
                listener.onAuthenticationCompleted(finished.getResponse(), finished.getError()));
    }

    public ConnectionObserver getObserver() {
        return observer;
    }

    public void setObserver(ConnectionObserver observer) {
        this.observer = observer;
    }

    public void removeObserver(ConnectionObserver observer) {
        if (this.observer == observer) {
            this.observer = null;
        }
    }

    public void setAlertListener(AlertListener alertListener) {
        this.alertListener = alertListener;
    }

    public void showAlert(String title, String message) {
        if (alertListener != null) {
            alertListener.showAlert(title, message);
        } else {
            Log.w(TAG, title + ": " + message);
        }
    }

    public <Req, Resp> Command<Req, Resp> createCommand(String name, Req request, Class<? extends Resp> responseClass) {
        return new Command<>(this, name, request, responseClass);
    }

    public void addLogoutCommand(LogoutCommand<?, ?> command) {
        logoutCommands.add(command);
    }

    public void removeLogoutCommand(LogoutCommand<?, ?> command) {
        logoutCommands.remove(command);
    }

    public void addLogoutOperation(Runnable operation) {
        logoutOperations.add(operation);
    }

    public void removeLogoutOperation(Runnable operation) {
        logoutOperations.remove(operation);
    }

    /** Keeps the logout commands for beginLogout, before the session is taken apart. */
    public void cacheLogoutCommands() {
        cachedLogoutCommands = new ArrayList<>(logoutCommands);
    }

    /** Runs the logout operations and sends the logout commands, then ends the session. */
    public void beginLogout() {
        List<LogoutCommand<?, ?>> commands = cachedLogoutCommands != null ? cachedLogoutCommands : new ArrayList<>(logoutCommands);
        cachedLogoutCommands = null;
        logoutCommands.clear();
        for (Runnable operation : new ArrayList<>(logoutOperations)) {
            operation.run();
        }
        logoutOperations.clear();
        for (LogoutCommand<?, ?> logoutCommand : commands) {
            Command<?, ?> command = logoutCommand.createCommand();
            if (command != null) {
                command.setConnection(this);
                command.beginExecute((InvocableObject) null, null);
            }
        }
        if (clientInfo != null && isConnectionAuthenticated()) {
            clientInfo.logoutCommand(this).beginExecute((InvocableObject) null, null);
        }
        disconnect();
    }

    /** Sends the command on a worker thread; the command finishes itself on the main thread. */
    <Req, Resp> void execute(final Command<Req, Resp> command) {
        if (command.getRequiresAuthentication() && !isConnectionAuthenticated()) {
            command.postResult(null, new CommandError(CommandErrorType.NoConnection, command.getName(), "Not signed in"));
            return;
        }
        String minimumVersion = command.getServiceProperties().get("MinimumVersion");
        String capability = command.getServiceProperties().get("RequiredCapability");
        ServerInfo info = getServerInfo();
        if (info != null && (minimumVersion != null && !info.versionIsAtLeast(minimumVersion)
                || capability != null && !hasCapability(info, capability))) {
            command.postResult(null, new CommandError(CommandErrorType.CommandNotFound, command.getName(), "Not supported by this server"));
            return;
        }
        final String token = epicSettings == null ? null : epicSettings.getSessionToken();
        final String body = requestBody(command);
        notify(command, true);
        executor.execute(() -> {
            Resp response = null;
            CommandError error;
            try {
                response = send(command, token, body);
                error = null;
            } catch (CommandFailure failure) {
                error = failure.error;
            }
            notify(command, false);
            command.postResult(response, error);
        });
    }

    private static boolean hasCapability(ServerInfo info, String name) {
        for (HaikuCapability capability : HaikuCapability.values()) {
            if (capability.getValue().equals(name)) return info.hasCapability(capability);
        }
        return false;
    }

    private void notify(final Command<?, ?> command, final boolean sent) {
        Connection observed = this;
        while (observed.observer == null && observed.parent != null) observed = observed.parent;
        final ConnectionObserver o = observed.observer;
        if (o == null || command.hasOption(ConnectionOption.DisableNetworkIndicator)) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sent) o.onCommandSent(this, command); else o.onCommandReceived(this, command);
        });
    }

    private static String requestBody(Command<?, ?> command) {
        Gson gson = TransportNames.getGson();
        Object transport = command.getTransportRequest() != null ? command.getTransportRequest() : command.getRequest();
        JsonElement json = gson.toJsonTree(transport);
        String rootName = command.getRequestName() != null ? command.getRequestName()
                : transport == null ? null : TransportNames.className(transport.getClass());
        if (command.wrapsRequest() && rootName != null) {
            JsonObject root = new JsonObject();
            root.add(rootName, json);
            json = root;
        }
        return gson.toJson(json);
    }

    private <Req, Resp> Resp send(Command<Req, Resp> command, String token, String body) throws CommandFailure {
        boolean verbose = command.hasOption(ConnectionOption.VerboseLogging);
        ServiceOperation operation = clientInfo == null ? new CommandWebAPIServiceOperation(command) : clientInfo.operation(command);
        operation.setBody(body);
        if (token != null) {
            operation.setHeader("Session-Token", token);
        }
        Locale userLocale = getRootConnection().locale;
        if (userLocale != null) {
            operation.setHeader("Accept-Language", userLocale.toLanguageTag());
        }
        Object context = clientInfo == null ? null : clientInfo.createRequestContext(command);
        if (context instanceof WebRequestContext && ((WebRequestContext) context).getAuthenticationType() != null) {
            operation.setHeader("Authentication-Type", ((WebRequestContext) context).getAuthenticationType());
        }
        for (Map.Entry<String, String> property : command.getServiceProperties().entrySet()) {
            operation.setHeader("Service-" + property.getKey(), property.getValue());
        }
        if (verbose) Log.d(TAG, command.getName() + " -> " + body);
        try {
            operation.send();
        } catch (IOException e) {
            throw new CommandFailure(CommandErrorType.NoConnection, command.getName(), String.valueOf(e.getMessage()));
        }
        int status = operation.getStatus();
        String reply = operation.getReply();
        if (verbose) Log.d(TAG, command.getName() + " <- " + status + " " + reply);
        if (status != HttpURLConnection.HTTP_OK) {
            throw serverError(command.getName(), status, reply);
        }
        return readResponse(command, reply);
    }

    private static CommandFailure serverError(String name, int status, String reply) {
        String title = name;
        String message = "HTTP " + status;
        String payloadType = null;
        try {
            JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
            if (json.has("Title")) title = json.get("Title").getAsString();
            if (json.has("Message")) message = json.get("Message").getAsString();
            if (json.has("Type")) payloadType = json.get("Type").getAsString();
        } catch (RuntimeException e) {
            // not a JSON error reply: keep the status
        }
        CommandErrorType type = status == HttpURLConnection.HTTP_NOT_FOUND ? CommandErrorType.CommandNotFound : CommandErrorType.ServerError;
        return new CommandFailure(new CommandError(type, title, message, payloadType, payloadType == null ? null : reply));
    }

    private static <Resp> Resp readResponse(Command<?, Resp> command, String reply) throws CommandFailure {
        Gson gson = TransportNames.getGson();
        try {
            JsonElement json = JsonParser.parseString(reply);
            if (json == null || json.isJsonNull()) {
                throw new CommandFailure(CommandErrorType.InvalidResponse, command.getName(), "No data in the reply");
            }
            Object transport = command.getTransportResponse();
            if (transport != null) {
                copyFields(gson.fromJson(json, transport.getClass()), transport);
                return command.getResponseClass() == null ? null : Command.newInstance(command.getResponseClass());
            }
            return gson.fromJson(json, command.getResponseClass());
        } catch (RuntimeException e) {
            throw new CommandFailure(CommandErrorType.InvalidResponse, command.getName(), String.valueOf(e.getMessage()));
        }
    }

    private static void copyFields(Object from, Object to) {
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static final class CommandFailure extends Exception {
        final CommandError error;

        CommandFailure(CommandErrorType type, String title, String message) {
            this(new CommandError(type, title, message));
        }

        CommandFailure(CommandError error) {
            super(error.getMessage());
            this.error = error;
        }
    }
}
