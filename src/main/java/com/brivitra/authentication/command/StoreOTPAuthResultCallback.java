/*
 * Receives StoreOTPAuthResult's reply: the ID of the user the passcode belongs to, or the failed
 * request's message.
 */
package com.brivitra.authentication.command;

public interface StoreOTPAuthResultCallback {
    void onOTPAuthResultStored(String userId);

    void onRequestFailed(String serverError);
}
