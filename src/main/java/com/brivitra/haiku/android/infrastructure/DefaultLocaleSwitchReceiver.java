/*
 * Listens for the device's default locale changing. The change is only marked pending here; the
 * next activity that updates its locale handles it (recreating itself so its views load the new
 * locale's resources) or clears it when it forces the app's own locale.
 */
package com.brivitra.haiku.android.infrastructure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DefaultLocaleSwitchReceiver extends BroadcastReceiver {
    private static boolean switchPending;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            setSwitchPending(true);
        }
    }

    public static synchronized boolean isSwitchPending() {
        return switchPending;
    }

    public static synchronized void setSwitchPending(boolean pending) {
        switchPending = pending;
    }

    public static void handleSwitch(Activity activity) {
        setSwitchPending(false);
        activity.recreate();
    }
}
