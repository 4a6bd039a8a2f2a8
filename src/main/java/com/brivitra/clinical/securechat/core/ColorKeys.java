/*
 * Chat color keys: a key names a chat user or group as its type prefix (such as "EMP" for an
 * employee) and its ID, joined by a caret. A user's projected key is the ID alone (the user ID
 * that availability and photos are kept under).
 */
package com.brivitra.clinical.securechat.core;

public final class ColorKeys {
    private static final String SEPARATOR = "^";
    private static final String USER_TYPE = "EMP";

    private ColorKeys() {
    }

    /** The type prefix before the caret; a key without one is all prefix. */
    public static String getPrefix(String colorKey) {
        int at = colorKey.indexOf(SEPARATOR);
        return at < 0 ? colorKey : colorKey.substring(0, at);
    }

    /** A user key's type prefix. */
    public static String userKeyType(String userKey) {
        return getPrefix(userKey);
    }

    /** The ID after the caret; a key without one is all ID. */
    public static String toProjectedKey(String colorKey) {
        int at = colorKey.indexOf(SEPARATOR);
        return at < 0 ? colorKey : colorKey.substring(at + SEPARATOR.length());
    }

    /** The user (employee) key of a projected key. */
    public static String fromProjectedKey(String projectedKey) {
        return USER_TYPE + SEPARATOR + projectedKey;
    }

    /** Whether the key is a type prefix and an ID joined by a caret. */
    public static boolean isValid(String key) {
        return key != null && key.indexOf(SEPARATOR) > 0 && !key.endsWith(SEPARATOR);
    }

    public static String getType(String key) {
        return getPrefix(key);
    }

    public static String getId(String key) {
        return toProjectedKey(key);
    }
}
