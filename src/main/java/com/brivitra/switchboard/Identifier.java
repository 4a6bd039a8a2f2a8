/*
 * Names one resource instance. Subclasses hand their defining values to the constructor; two
 * identifiers are equal when they are of the same class and those values are equal, so equal
 * identifiers share one cached entity. getURI names the resource for offline storage.
 */
package com.brivitra.switchboard;

import java.io.Serializable;
import java.util.Arrays;

public abstract class Identifier implements Serializable {
    private final Object[] components;

    protected Identifier(Object... components) {
        this.components = components == null ? new Object[0] : components.clone();
    }

    public abstract String getURI();

    public abstract Identifier copy();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        return Arrays.deepEquals(components, ((Identifier) other).components);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + Arrays.deepHashCode(components);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.deepToString(components);
    }
}
