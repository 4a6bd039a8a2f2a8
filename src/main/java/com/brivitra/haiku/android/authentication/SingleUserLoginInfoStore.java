/*
 * Keeps the one saved login username in a separate named SharedPreferences file, apart from the
 * default preferences.
 */
package com.brivitra.haiku.android.authentication;

import android.content.Context;
import android.content.SharedPreferences;

public class SingleUserLoginInfoStore
{
    private static final String KEY_USERNAME = "KEY_USERNAME";
    private static final String PREFERENCE_NAME = "com.brivitra.haiku.android.authentication.SingleUserLoginInfoStore";


    public static String getSavedUsername(Context context)
    {
    	SharedPreferences preferences = getPreferences(context);
        // An empty string comes back when no username has been saved.
        return preferences.getString(KEY_USERNAME,"");
    }
    
    private static SharedPreferences getPreferences(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(PREFERENCE_NAME, 0);
    }

    public static void clearSavedUsername(Context context)
    {
    	SharedPreferences preferences = getPreferences(context);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read that follows already sees the change.
        preferences.edit().remove(KEY_USERNAME).apply();
    }

    public static void saveUsername(Context context, String username)
    {
    	SharedPreferences preferences = getPreferences(context);
        preferences.edit().putString(KEY_USERNAME, username).apply();
    }
}
