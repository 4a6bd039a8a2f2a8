/*
 * Holds the layout resource ids of the biometric login screens.
 */
package com.brivitra.login;

import com.brivitra.rover.R;

public final class LoginLayouts {
    public static final int fragmentBiometricLogin = R.layout.fragmentBiometricLogin;
    public static final int fragment_biometric_auth = R.layout.fragment_biometric_auth;
}
