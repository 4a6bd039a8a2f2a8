/*
 * Receives what GetAuthenticationDevices found: the workflow to run, that no device the client
 * supports can complete it (setup required), a cancellation, or an error message.
 */
package com.brivitra.authentication.command;

import com.brivitra.authentication.AuthenticatedUserId;

public interface GetAuthenticationDevicesCallback {
    void onAuthenticated(AuthenticatedUserId authenticatedUserId);

    void onSetupRequired();

    void onAuthenticationCanceled();

    void onAuthenticationError(String message);
}
