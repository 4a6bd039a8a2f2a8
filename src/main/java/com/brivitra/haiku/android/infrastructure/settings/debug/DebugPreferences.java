/*
 * Reads the debug settings of a debug build from the app's preferences: the debug mode is kept
 * under "prefDebugMode" by its name; a missing or unknown name reads as None.
 */
package com.brivitra.haiku.android.infrastructure.settings.debug;

import android.content.SharedPreferences;

public final class DebugPreferences {
    private DebugPreferences() {
    }

    public static LogMode readMode(SharedPreferences prefs) {
        String name = prefs.getString("prefDebugMode", LogMode.None.name());
        for (LogMode mode : LogMode.values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return LogMode.None;
    }
}
