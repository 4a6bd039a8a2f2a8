/*
 * Base of the commands and facades that load and save one kind of resource; @IdentifierType names
 * the identifier classes it serves. A controller that cannot load or save its resource answers
 * with an error.
 */
package com.brivitra.switchboard.resources.messaging;

import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.ResourceError;

public abstract class ResourceController<I extends Identifier, E extends Entity> {
    public Task<E> get(I identifier) {
        return Task.forError(new ResourceError(getClass().getSimpleName() + " cannot load " + identifier, false));
    }

    public Task<MultiResponseMessage> save(I identifier, ResourceContent<E> content) {
        return Task.forError(new ResourceError(getClass().getSimpleName() + " cannot save " + identifier, false));
    }

    protected <T extends Entity> ResourceContent<T> makeContent(T entity) {
        return new ResourceContent<>(entity, System.currentTimeMillis());
    }
}
