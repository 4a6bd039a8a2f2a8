/*
 * The quick (subsequent) login kept on the device for one environment after a user set a PIN:
 * the PIN check token, the user's secured name and login ID, how long the token lasts and how
 * much inactivity it allows, and the user's badge barcode. Kept in private preferences, keyed by
 * the environment's guid.
 */
package com.brivitra.login.subsequentauth;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.Environment;

import java.util.ArrayList;
import java.util.List;

public class SubsequentAuth
{
    private static final String PREFERENCE_NAME = "com.brivitra.login.subsequentauth.SubsequentAuth";

    private final SharedPreferences preferences;
    private final String prefix;

    private SubsequentAuth(Context context, Environment environment)
    {
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.prefix = (environment == null ? "" : environment.getGuid()) + "$$";
    }

    public static SubsequentAuth forEnvironment(Context context, Environment environment)
    {
        return new SubsequentAuth(context, environment);
    }

    public void store(String checkPINToken, String securedUserName, String loginID, int duration, int inactivity, String barcode)
    {
        preferences.edit()
                .putString(prefix + "Token", checkPINToken)
                .putString(prefix + "Name", securedUserName)
                .putString(prefix + "LoginID", loginID)
                .putInt(prefix + "Duration", duration)
                .putInt(prefix + "Inactivity", inactivity)
                .putString(prefix + "Barcode", barcode)
                .apply();
    }

    /** The login IDs with a stored PIN check token. */
    public List<String> getAccounts()
    {
        List<String> accounts = new ArrayList<>();
        String loginID = preferences.getString(prefix + "LoginID", null);
        if (loginID != null && preferences.getString(prefix + "Token", null) != null)
        {
            accounts.add(loginID);
        }
        return accounts;
    }

    /** A badge logs in quickly once a quick login is kept for the environment. */
    public boolean isBarcodeLoginEnabled()
    {
        return !getAccounts().isEmpty();
    }

    public String getName()
    {
        return preferences.getString(prefix + "Name", null);
    }

    public String getSavedBarcode()
    {
        return preferences.getString(prefix + "Barcode", null);
    }

    public boolean hasSavedBarcode()
    {
        String barcode = getSavedBarcode();
        return barcode != null && !barcode.isEmpty();
    }

    public void clear()
    {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet())
        {
            if (key.startsWith(prefix))
            {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
