/*
 * The resource client handed out while no resource server exists for the current mode (e.g.
 * online before the connection is made): it holds its delegate but has nothing to load or save.
 */
package com.brivitra.haiku.android.infrastructure;

import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;

public class EmptyResourceClient<E> implements ResourceClient<E> {
    private ResourceClientDelegate<E> delegate;

    @Override
    public void setDelegate(ResourceClientDelegate<E> delegate) {
        this.delegate = delegate;
    }

    @Override
    public ResourceClientDelegate<E> getDelegate() {
        return delegate;
    }

    @Override
    public void invalidate() {
        // Nothing behind this client to load again.
    }

    @Override
    public void purge() {
        // Nothing cached.
    }

    @Override
    public void put(E entity) {
        // No server to save to.
    }
}
