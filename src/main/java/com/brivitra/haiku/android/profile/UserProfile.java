/*
 * The signed-in user's profile as the app keeps it on the device: values in the app's shared
 * preferences under this class's key prefix. A login that changes the user resets it.
 */
package com.brivitra.haiku.android.profile;

import android.content.SharedPreferences;

public class UserProfile {
    private static final String KEY_PREFIX = "UserProfile.";

    private final SharedPreferences preferences;

    public UserProfile(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void reset() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
