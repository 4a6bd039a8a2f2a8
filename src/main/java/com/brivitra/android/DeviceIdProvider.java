/*
 * The device's identifier as the app reports it to the server (the one the application info
 * holds); empty until the app environment has been read, so callers fall back on their own.
 */
package com.brivitra.android;

import android.content.Context;

import app.core.environment.AppEnvironment;

public final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    public static String getDeviceId(Context context) {
        return AppEnvironment.getApplicationInfo().getDeviceIdentifier();
    }
}
