/*
 * Receives GetNative2FASettings' reply: the settings of the user's native two-factor step, or the
 * failed request's message.
 */
package com.brivitra.authentication.command;

public interface GetNative2FASettingsCallback {
    void onNative2FASettingsLoaded(GetNative2FASettings.Response response);

    void onRequestFailed(String serverError);
}
