/*
 * Keeps this device registered for an environment's push notifications: before the user logs out
 * the screen records, per environment address, whose notifications the device goes on receiving
 * (the signed-in user of the connection). The push client itself is a stand-in here.
 */
package com.brivitra.pushnotifications.registration;

import android.content.Context;

import com.brivitra.communication.Connection;

import app.config.Environment;

public final class PushRegistrar {
    private static final String PREFERENCES = "PushRegistrar";

    private PushRegistrar() {
    }

    public static void register(Connection connection, Context context, Environment environment) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(environment.getAddress(), connection.getEpicSettings().getUserID())
                .apply();
    }
}
