/*
 * Keeps the last login session (user ID and session ID) in a separate named SharedPreferences
 * file, so offline login, PIN checks and the environment change screen find it after a restart.
 * clearSession drops only the session ID; clear drops both.
 */
package com.brivitra.login;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginSessionStore
{
    private static final String KEY_USER_ID = "KEY_USER_ID";
    private static final String KEY_SESSION_ID = "KEY_SESSION_ID";
    private static final String PREFERENCE_NAME = "com.brivitra.login.LoginSessionStore";

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, LoginSession session)
    {
        getPreferences(context).edit()
                .putString(KEY_USER_ID, session.getUserId())
                .putString(KEY_SESSION_ID, session.getSessionId())
                .apply();
    }

    public static String getStoredUserId(Context context)
    {
        return getPreferences(context).getString(KEY_USER_ID, null);
    }

    public static String getSessionId(Context context)
    {
        return getPreferences(context).getString(KEY_SESSION_ID, null);
    }

    public static void clearSession(Context context)
    {
        getPreferences(context).edit().remove(KEY_SESSION_ID).apply();
    }

    public static void clear(Context context)
    {
        getPreferences(context).edit().clear().apply();
    }
}
