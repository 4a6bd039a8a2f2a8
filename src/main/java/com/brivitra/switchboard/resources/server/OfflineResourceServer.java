/*
 * The resource server used while offline: entities are loaded from and stored to the files the
 * registered FilePathResolver names for their identifiers, instead of the server, through the
 * registered SecureStorage (the offline account's key). A resource never stored is an error (not
 * available offline). A stored file's time is the entity's timestamp.
 */
package com.brivitra.switchboard.resources.server;

import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.DispatchQueue;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.io.FilePathResolver;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.messaging.CacheMessages;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.resources.messaging.ResourceController;
import com.brivitra.switchboard.support.DependencyScope;
import com.brivitra.util.io.SecureStorage;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * Works without controllers or a connection: it passes an empty controller list and replaces both
 * load and store below, so no controller is ever looked up.
 */
public class OfflineResourceServer extends ResourceServer {
    public OfflineResourceServer(DispatchQueue.Factory queues) {
        super(queues, Collections.<ResourceController>emptyList());
    }

    @Override
    protected Task<ResourceContent<Entity>> load(Identifier identifier) {
        // Load and store name the file through the same resolver call, so an entity stored here is
        // found by a later load; getSingleton throws IllegalStateException when no
        // FilePathResolver is registered.
        final File file = DependencyScope.getSingleton(FilePathResolver.class).getResourceFile(identifier);
        if (!file.exists()) {
            // The error is not retryable, because asking again gives the same answer until the
            // resource has been stored.
            return Task.forError(new ResourceError(identifier.getURI() + " is not available offline", false));
        }
        try {
            final Entity entity = DependencyScope.getSingleton(SecureStorage.class).read(file, Entity.class);
            return Task.forResult(new ResourceContent<>(entity, file.lastModified()));
        }
        catch (IOException e) {
            // A failed read is returned as a non-retryable error task rather than thrown, so the
            // caller's completion path still runs.
            return Task.forError(new ResourceError(e, false));
        }
    }

    @Override
    protected Task<MultiResponseMessage> store(Identifier identifier, ResourceContent<Entity> content) {
        final File file = DependencyScope.getSingleton(FilePathResolver.class).getResourceFile(identifier);
        // The entity is first written to a sibling file with .tmp appended, and the named file is
        // replaced only by the rename after a complete write; a failed write or a failed rename
        // deletes the temp file.
        final File temp = new File(file.getPath() + ".tmp");
        try {
            DependencyScope.getSingleton(SecureStorage.class).write(temp, content.getEntity(), Entity.class);
        }
        catch (IOException e) {
            temp.delete();
            return Task.forError(new ResourceError(e, false));
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            return Task.forError(new ResourceError("Unable to store " + identifier.getURI(), false));
        }
        // The caller's timestamp gives way to the file's time, so the cache holds the same
        // timestamp that a later load of this file would report.
        final ResourceContent<Entity> stored = new ResourceContent<>(content.getEntity(), file.lastModified());
        // The response is a single Update message for the identifier, which ResourceServer.stored
        // applies to the cache entry before notifying clients.
        return Task.forResult(new MultiResponseMessage(identifier, CacheMessages.update(identifier, stored)));
    }
}
