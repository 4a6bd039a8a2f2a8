/*
 * The app's own flags kept across runs (in the default shared preferences), such as the
 * offline banner's "got it" and "remind me later".
 */
package com.brivitra.android.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

public final class AppPreferences {
    private AppPreferences() {
    }

    public static boolean getFlag(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setFlag(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
