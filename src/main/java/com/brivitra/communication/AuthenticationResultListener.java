/*
 * Told on the main thread when a re-authentication finishes: its result, or the error of the
 * command that carried it.
 */
package com.brivitra.communication;

public interface AuthenticationResultListener {
    void onAuthenticationCompleted(AuthenticationResult details, CommandError authenticationError);
}
