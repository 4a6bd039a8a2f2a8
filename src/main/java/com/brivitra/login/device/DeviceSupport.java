/*
 * Whether the device can keep a quick (subsequent) login: a PIN check token is kept only on a
 * device that is protected by a secure lock screen (Android 6 and later).
 */
package com.brivitra.login.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

public final class DeviceSupport
{
    private DeviceSupport()
    {
    }

    public static boolean supportsSubsequentAuth(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }
}
