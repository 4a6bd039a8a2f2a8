/*
 * Loads the login preferences of the selected environment and hands them to a callback once
 * they are available.
 */
package com.brivitra.haiku.android.authentication;

public interface PreferencesLoader
{
    void loadPreferences(Callback callback);

    interface Callback
    {
        void onLoaded(LoginPreferences loginPreferences);
    }
}
