/*
 * The signed-in user's profile kept on the device, in the app's shared preferences under keys of
 * its own ("UserProfile." and the item). A new sign-in resets it, so nothing of the previous user's
 * profile is carried over.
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
