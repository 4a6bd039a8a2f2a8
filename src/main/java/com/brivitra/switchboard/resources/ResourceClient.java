/*
 * A view on one resource for one component. Setting a delegate delivers the cached entity, or
 * starts a load when there is none; clearing it stops updates. invalidate loads again, purge drops
 * the cached entity, and put stores a changed entity (saving it to the server).
 */
package com.brivitra.switchboard.resources;

public interface ResourceClient<E> {
    void setDelegate(ResourceClientDelegate<E> delegate);

    ResourceClientDelegate<E> getDelegate();

    void invalidate();

    void purge();

    void put(E entity);
}
