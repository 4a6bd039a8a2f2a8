/*
 * String helpers: equality that treats two nulls as equal.
 */
package com.brivitra.haiku.android.text;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean areEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
