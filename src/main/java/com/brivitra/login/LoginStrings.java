/*
 * Holds the string resource ids of the login screens.
 */
package com.brivitra.login;

import com.brivitra.rover.R;

public final class LoginStrings {
    public static final int biometric_not_enrolled = R.string.biometric_not_enrolled;
    public static final int biometric_login_prompt = R.string.biometric_login_prompt;
    public static final int biometricConfirmTitle = R.string.biometricConfirmTitle;
    public static final int biometricConfirmMessage = R.string.biometricConfirmMessage;
    public static final int positiveButton = R.string.positiveButton;
    public static final int negativeButton = R.string.negativeButton;
    public static final int biometric_prompt_cancel = R.string.biometric_prompt_cancel;
}
