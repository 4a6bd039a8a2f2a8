/*
 * Holds the view ids of the login screens.
 */
package com.brivitra.login;

import com.brivitra.rover.R;

public final class LoginIds {
    public static final int passwordField = R.id.passwordField;
    public static final int profilePhoto = R.id.profilePhoto;
    public static final int biometric_icon = R.id.biometric_icon;
    public static final int profileName = R.id.profileName;
    public static final int usePasswordButton = R.id.usePasswordButton;
    public static final int passwordLayout = R.id.passwordLayout;
    public static final int biometricPromptFragment = R.id.biometricPromptFragment;
    public static final int cameraScanContainer = R.id.cameraScanContainer;
    public static final int cameraScanIcon = R.id.cameraScanIcon;
    public static final int cameraScanText = R.id.cameraScanText;
}
