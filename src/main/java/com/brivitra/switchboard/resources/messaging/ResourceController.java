/*
 * Base of the commands and facades that load and save one kind of resource; @IdentifierType names
 * the identifier classes it serves. A controller that cannot load or save its resource answers
 * with an error. The online resource server attaches its connection, through which execute runs
 * a server command as a task: the response, or a ResourceError made from the command's error
 * (retryable when the server could not be reached).
 */
package com.brivitra.switchboard.resources.messaging;

import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.CommandErrorType;
import com.brivitra.communication.Connection;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.ResourceError;

public abstract class ResourceController<I extends Identifier, E extends Entity> implements InvocableObject {
    private Connection connection;

    public final void attach(Connection connection) {
        this.connection = connection;
    }

    protected final Connection getConnection() {
        return connection;
    }

    protected <Req, Resp> Task<Resp> execute(String name, Req request, Class<? extends Resp> responseClass) {
        return execute(name, request, responseClass, null);
    }

    // requestName: the name the request goes out under, when the service names it.
    protected <Req, Resp> Task<Resp> execute(String name, Req request, Class<? extends Resp> responseClass, String requestName) {
        final Task<Resp> task = new Task<>();
        final Command<Req, Resp> command = new Command<>(connection, name, request, responseClass);
        command.setRequestName(requestName);
        command.beginExecute(this, new ServiceCallback<Req, Resp, InvocableObject>() {
            @Override
            public void didFinish(InvocableObject owner, Command<Req, Resp> finished) {
                final CommandError error = finished.getError();
                if (error == null) {
                    task.setResult(finished.getResponse());
                } else {
                    task.setError(new ResourceError(error.getMessage(), error.getType() == CommandErrorType.NoConnection));
                }
            }
        });
        return task;
    }
    public Task<E> get(I identifier) {
        return Task.forError(new ResourceError(getClass().getSimpleName() + " cannot load " + identifier, false));
    }

    public Task<MultiResponseMessage> save(I identifier, ResourceContent<E> content) {
        return Task.forError(new ResourceError(getClass().getSimpleName() + " cannot save " + identifier, false));
    }

    /** The identifier a new entity is saved under, for a client of every identifier of the type; null when none. */
    public I identify(E entity) {
        return null;
    }

    protected <T extends Entity> ResourceContent<T> makeContent(T entity) {
        return new ResourceContent<>(entity, System.currentTimeMillis());
    }
}
