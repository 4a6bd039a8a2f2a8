/*
 * Parses setting values written as text.
 */
package com.brivitra.util.serialization;

public final class ValueParser {
    private ValueParser() {
    }

    // "true" in any case and "1" are true; anything else is false.
    public static boolean parseBoolean(String value) {
        final String trimmed = value.trim();
        return trimmed.equalsIgnoreCase("true") || trimmed.equals("1");
    }
}
