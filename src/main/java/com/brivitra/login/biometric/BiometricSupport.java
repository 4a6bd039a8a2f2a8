/*
 * Whether the device can sign a user in with a biometric: it has the hardware and the user has
 * enrolled a biometric (androidx.biometric's BiometricManager).
 */
package com.brivitra.login.biometric;

import android.content.Context;

import androidx.biometric.BiometricManager;

public final class BiometricSupport {
    private BiometricSupport() {
    }

    public static boolean isSupported(Context context) {
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
