/*
 * Holds the drawable resource ids of the login screens.
 */
package com.brivitra.login;

import com.brivitra.rover.R;

public final class LoginDrawables {
    public static final int cameraScanIcon = R.drawable.camera_scan_icon;
}
