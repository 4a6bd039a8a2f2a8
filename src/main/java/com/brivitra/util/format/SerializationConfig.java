/*
 * Options a JSON serializer is created with; DEFAULT is the app's standard set.
 */
package com.brivitra.util.format;

public final class SerializationConfig {
    public static final SerializationConfig DEFAULT = new SerializationConfig();

    private SerializationConfig() {
    }
}
