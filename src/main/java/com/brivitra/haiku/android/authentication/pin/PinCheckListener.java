/*
 * Receives the results of CheckPinCommand: a refresh token on success, or a message and whether
 * the user may retry.
 */
package com.brivitra.haiku.android.authentication.pin;

import com.brivitra.communication.CallContext;

public interface PinCheckListener extends CallContext {
    void onPinError(String message, boolean canRetry);

    void onPinSuccess(String refreshToken);
}
