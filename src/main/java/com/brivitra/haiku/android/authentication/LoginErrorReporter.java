/*
 * Reports a failed sign-in to the device log: the account that tried and the environment it
 * tried against.
 */
package com.brivitra.haiku.android.authentication;

import android.util.Log;

import com.brivitra.login.LoginCredential;

import app.config.Environment;
import app.config.EnvironmentRegistry;

public final class LoginErrorReporter
{
    private static final String TAG = "LoginErrorReporter";

    private LoginErrorReporter()
    {
    }

    public static void report(LoginCredential credential, EnvironmentRegistry environments)
    {
        Environment environment = environments.getCurrentEnvironment();
        Log.w(TAG, "Login failed for " + credential.getAccountId()
                + " on " + (environment == null ? "no environment" : environment.getName()));
    }
}
