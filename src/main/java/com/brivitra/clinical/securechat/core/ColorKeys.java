/*
 * Chat color keys: a key names a chat user or group as its type prefix (such as "EMP" for an
 * employee) and its ID, joined by a caret.
 */
package com.brivitra.clinical.securechat.core;

public final class ColorKeys {
    private static final String SEPARATOR = "^";

    private ColorKeys() {
    }

    /** The type prefix before the caret; a key without one is all prefix. */
    public static String getPrefix(String colorKey) {
        int at = colorKey.indexOf(SEPARATOR);
        return at < 0 ? colorKey : colorKey.substring(0, at);
    }
}
