/*
 * Generic single-method callback through which a component hands back one value.
 */
package com.brivitra.clinical.components.callbacks;

public interface ValueCallback<T> {
    void accept(T value);
}
