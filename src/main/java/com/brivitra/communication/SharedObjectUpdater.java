/*
 * Applied by EpicSettings#updateSharedObjectsOfType to each shared object of one class in the
 * whole session.
 */
package com.brivitra.communication;

public interface SharedObjectUpdater<T> {
    void update(T object);
}
