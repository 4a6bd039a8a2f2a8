/*
 * Enumerates event kinds with stable integer codes and maps each kind to a pair of display colors.
 */
package com.brivitra.clinical.brain.model;

import android.graphics.Color;

public enum EventType {
    Unknown(0),
    Appointment(1),
    Case(2),
    Class(3),
    PatientCreated(4);

    private final int _value;

    private EventType(int value) {
        this._value = value;
    }

    /**
     * The fallback returned by fromValue.
     */
    private static EventType defaultTaskType() {
        return Unknown;
    }

    public int getValue() {
        return this._value;
    }

    /**
     * Scans every constant for a matching code. An unmatched code, such as 7, falls back to
     * Unknown instead of failing.
     */
    public static EventType fromValue(int value) {
        EventType[] values = EventType.values();
        int valuesCount = values.length;

        for(int i = 0; i < valuesCount; ++i) {
            EventType type = values[i];
            if(type.getValue() == value) {
                return type;
            }
        }

        return defaultTaskType();
    }

    public int getDarkColor() {
        int color;
        // Only PatientCreated gets its own colors; the other four types share the default dark and
        // light colors.
        switch(this) {
            case PatientCreated:
                color = Color.rgb(160, 178, 82);
                break;
            default:
                color = Color.rgb(136, 128, 230);
        }

        return color;
    }

    public int getLightColor() {
        int color;
        switch(this) {
            case PatientCreated:
                color = Color.rgb(247, 249, 235);
                break;
            default:
                color = Color.rgb(223, 225, 255);
        }

        return color;
    }
}
