/*
 * Gives an enum constant a single value, which EnumUtils matches to find constants.
 */
package com.brivitra.util;

public interface ValueHolder<T> {
    T getValue();
}
