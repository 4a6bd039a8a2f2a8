/*
 * Why a login's native two-factor step failed (Native2FA.Callbacks.onAuthenticationFailed): the
 * step timed out, or the user denied it from the push notification.
 */
package com.brivitra.haiku.android.authentication.multifactor.native2fa;

public enum FailureReason {
    Timeout,
    DeniedFromPush
}
