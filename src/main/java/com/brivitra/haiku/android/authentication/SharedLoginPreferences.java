/*
 * Login preferences for one environment, read from the app's default shared preferences on every
 * call; each stored flag defaults to true when nothing has been written.
 */
package com.brivitra.haiku.android.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.config.Environment;

public class SharedLoginPreferences implements LoginPreferences
{
    private final Context context;
    private final Environment environment;

    public SharedLoginPreferences(Context context, Environment environment)
    {
        this.context = context;
        this.environment = environment;
    }

    private SharedPreferences getPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean shouldShowUsername()
    {
        return getPreferences().getBoolean("prefUsername", true);
    }

    @Override
    public boolean isForcedOffline()
    {
        // Not a stored preference: the value is computed from the environment given to the
        // constructor.
        return Environment.displaysUserId(environment, false);
    }

    @Override
    public boolean isFingerprintEnabled()
    {
        return getPreferences().getBoolean("prefFingerprintLoginEnabled", true);
    }

    public boolean isProfilePhotoVisible()
    {
        return getPreferences().getBoolean("prefShowProfilePhoto", true);
    }
}
