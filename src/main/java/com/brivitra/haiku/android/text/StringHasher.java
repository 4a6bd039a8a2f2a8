/*
 * Hashes a string to a number, the same for equal strings (used to tell list items apart by their
 * text).
 */
package com.brivitra.haiku.android.text;

public class StringHasher {
    public long hash(String value) {
        return value == null ? 0 : value.hashCode();
    }
}
