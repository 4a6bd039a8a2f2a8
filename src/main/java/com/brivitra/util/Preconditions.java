/*
 * Checks of a caller's state and arguments.
 */
package com.brivitra.util;

public final class Preconditions {
    private Preconditions() {
    }

    /**
     * For the caller's own state: a false condition throws IllegalStateException with the message.
     */
    public static void checkState(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    /**
     * For arguments: a false condition throws IllegalArgumentException instead.
     */
    public static void check(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }
}
