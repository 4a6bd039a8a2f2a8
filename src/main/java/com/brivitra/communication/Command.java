/*
 * One call to the server: a command named as the server knows it ("Epic.Mobile.MAR.LoadMAR"),
 * its request, and the typed response read from the reply. beginExecute sends the request (or
 * the transport request a subclass builds) through the connection on a background thread and
 * finishes on the main thread: the response or the CommandError is set, the command leaves its
 * owner's CommandCollection and the caller's ServiceCallback, ResponseDelegate or @ServiceName
 * method runs. The owner is held weakly unless RetainOwner is set; a cancelled command calls back
 * only with AlwaysComplete.
 */
package com.brivitra.communication;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class Command<Req, Resp> {
    private static final String TAG = "Command";
    private static final AtomicInteger nextID = new AtomicInteger(1);

    private Connection connection;
    private String name;
    private Req request;
    private Class<? extends Resp> responseClass;
    private Resp response;
    private CommandError error;
    private volatile ExecutionState state = ExecutionState.NotStarted;
    private final EnumSet<ConnectionOption> options = EnumSet.noneOf(ConnectionOption.class);
    private boolean requiresAuthentication = true;
    private final String commandID = Integer.toString(nextID.getAndIncrement());
    private String requestName;
    private final Map<String, String> serviceProperties = new LinkedHashMap<>();

    private Object strongOwner;
    private WeakReference<Object> weakOwner;
    private CommandCollection collection;
    private Completion completion;
    private boolean hadOwner;

    /** How the finished command reaches its caller. */
    private interface Completion {
        void complete(Object owner);
    }

    public Command() {
    }

    public Command(Connection connection, String name, Req request, Class<? extends Resp> responseClass) {
        this.connection = connection;
        this.name = name;
        this.request = request;
        this.responseClass = responseClass;
    }

    public static void cancel(Command<?, ?> command) {
        if (command != null) {
            command.cancel();
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommandID() {
        return commandID;
    }

    public Req getRequest() {
        return request;
    }

    public void setRequest(Req request) {
        this.request = request;
    }

    /**
     * Sets a new, empty request of the given class for the caller to fill. A class with no
     * no-argument constructor leaves the request unset: its callers set the request they build.
     */
    public void setRequestClass(Class<? extends Req> requestClass) {
        try {
            requestClass.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            this.request = null;
            return;
        }
        this.request = newInstance(requestClass);
    }

    public void setResponseClass(Class<? extends Resp> responseClass) {
        this.responseClass = responseClass;
    }

    public Resp getResponse() {
        return response;
    }

    public CommandError getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    public ExecutionState getState() {
        return state;
    }

    public boolean isExecuting() {
        return state == ExecutionState.Executing;
    }

    /** Sets the given options; options set before stay set. */
    public void setOptions(ConnectionOption... options) {
        for (ConnectionOption option : options) {
            this.options.add(option);
        }
    }

    public void setOptions(Set<ConnectionOption> options) {
        this.options.addAll(options);
    }

    public void addOptions(ConnectionOption... options) {
        for (ConnectionOption option : options) {
            this.options.add(option);
        }
    }

    public void addOption(ConnectionOption option) {
        options.add(option);
    }

    public boolean hasOption(ConnectionOption option) {
        return options.contains(option);
    }

    public boolean getRequiresAuthentication() {
        return requiresAuthentication;
    }

    public void setRequiresAuthentication(boolean requiresAuthentication) {
        this.requiresAuthentication = requiresAuthentication;
    }

    public String getRequestName() {
        return requestName;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    /**
     * Legacy service details (namespace, facade, version, minimum server version, required
     * capability...) sent with the request as headers.
     */
    public Map<String, String> getServiceProperties() {
        return serviceProperties;
    }

    /** What goes on the wire; a subclass may send its own transport object instead of getRequest(). */
    protected Object getTransportRequest() {
        return null;
    }

    /** An object the reply is read into, instead of a new instance of the response class. */
    protected Object getTransportResponse() {
        return null;
    }

    /** Legacy services wrap the request in an element named by its request name. */
    protected boolean wrapsRequest() {
        return false;
    }

    public <T extends InvocableObject> void beginExecute(T owner, final ServiceCallback<?, ?, ? super T> callback) {
        begin(owner, new Completion() {
            @Override
            @SuppressWarnings("unchecked")
            public void complete(Object owner) {
                if (callback != null) ((ServiceCallback<Req, Resp, InvocableObject>) callback).didFinish((InvocableObject) owner, Command.this);
            }
        });
    }

    public void beginExecuteWithDelegate(CallContext context, final ResponseDelegate<? super Req, ? super Resp> delegate) {
        begin(context, new Completion() {
            @Override
            @SuppressWarnings("unchecked")
            public void complete(Object owner) {
                if (delegate != null) ((ResponseDelegate<Req, Resp>) delegate).commandDidFinish((CallContext) owner, Command.this);
            }
        });
    }

    /**
     * Finishes into the owner's method marked @ServiceName with this command's name, taking the
     * command (or its CallContext and the command).
     */
    public void beginExecuteWithEvents(Object owner) {
        begin(owner, new Completion() {
            @Override
            public void complete(Object owner) {
                invokeEvent(owner);
            }
        });
    }

    private void invokeEvent(Object owner) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                ServiceName serviceName = m.getAnnotation(ServiceName.class);
                if (serviceName == null || !name.equals(serviceName.name())) continue;
                try {
                    m.setAccessible(true);
                    if (m.getParameterCount() == 2) {
                        m.invoke(owner, owner instanceof CallContext ? owner : null, this);
                    } else {
                        m.invoke(owner, this);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot deliver " + name + " to " + m, e);
                }
                return;
            }
        }
        Log.w(TAG, "No @ServiceName(" + name + ") method on " + owner.getClass().getName());
    }

    private void begin(Object owner, Completion completion) {
        this.completion = completion;
        hadOwner = owner != null;
        if (options.contains(ConnectionOption.RetainOwner)) {
            strongOwner = owner;
        } else {
            weakOwner = new WeakReference<>(owner);
        }
        if (owner instanceof CallContext && ((CallContext) owner).getCommandCollection() != null) {
            collection = ((CallContext) owner).getCommandCollection();
            collection.add(this);
        }
        response = null;
        error = null;
        state = ExecutionState.Executing;
        send();
    }

    /** Sends the request through the connection; the reply finishes the command. */
    protected void send() {
        if (connection == null) {
            post(new CommandError(CommandErrorType.NoConnection, "Connection", "No connection for " + name));
            return;
        }
        connection.execute(this);
    }

    /** Called by the connection on its worker thread with the reply's result. */
    void postResult(final Resp result, final CommandError commandError) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state != ExecutionState.Executing) return;
                response = result;
                finishExecuteWithError(commandError);
            }
        });
    }

    private void post(CommandError commandError) {
        postResult(null, commandError);
    }

    public Class<? extends Resp> getResponseClass() {
        return responseClass;
    }

    /**
     * Ends the command on the main thread: a null error means success. Subclasses finish their
     * own response here before calling through.
     */
    protected void finishExecuteWithError(CommandError commandError) {
        error = commandError;
        state = commandError == null ? ExecutionState.Succeeded : ExecutionState.Failed;
        if (commandError != null && connection != null && !options.contains(ConnectionOption.SuppressConnectionErrors)) {
            connection.showAlert(commandError.getTitle(), commandError.getMessage());
        }
        complete();
    }

    public void cancel() {
        if (state != ExecutionState.Executing) return;
        state = ExecutionState.Cancelled;
        if (options.contains(ConnectionOption.AlwaysComplete)) {
            error = new CommandError(CommandErrorType.Cancelled, name, "Cancelled");
            complete();
        } else {
            release();
        }
    }

    private void complete() {
        Object owner = strongOwner != null ? strongOwner : weakOwner != null ? weakOwner.get() : null;
        Completion c = completion;
        release();
        // An owner collected while the command ran is not called back; a command begun without
        // an owner still is.
        if (c != null && (owner != null || !hadOwner)) {
            c.complete(owner);
        }
    }

    private void release() {
        if (collection != null) {
            collection.remove(this);
            collection = null;
        }
        strongOwner = null;
        completion = null;
    }

    static <T> T newInstance(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }
}
