/*
 * Holds the colour resource ids of the login screens.
 */
package com.brivitra.login;

import com.brivitra.rover.R;

public final class LoginColors {
    public static final int biometric_icon_tint = R.color.biometric_icon_tint;
    public static final int snackbarText = R.color.snackbarText;
}
