/*
 * How a native two-factor step stands: the typed passcode was wrong, the step timed out, or the
 * user denied it from the push notification.
 */
package com.brivitra.haiku.android.authentication.multifactor.native2fa;

public enum Native2FAStatus {
    InvalidPasscode,
    Timeout,
    DeniedFromPush
}
