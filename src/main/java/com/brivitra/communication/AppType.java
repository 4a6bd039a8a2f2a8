/*
 * The apps a feature can be offered in, by the numeric id the app's environment gives
 * (AppEnvironment's app type value).
 */
package com.brivitra.communication;

public enum AppType {
    Haiku(1),
    Rover(2);

    private final int value;

    AppType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The app with this id; null for an id no app has. */
    public static AppType fromInt(int value) {
        for (AppType type : values()) {
            if (type.value == value) return type;
        }
        return null;
    }
}
