/*
 * What a login reply gives: its status and message, the session's settings, the user, and the
 * tokens (PIN check, refresh) with their expirations.
 */
package com.brivitra.communication;

import java.util.Map;

public interface AuthenticationResult {
    String getCheckPINAccessToken();

    double getCheckPINAccessTokenExpiration();

    EpicSettings getEpicSettings();

    String getErrorMessage();

    String getLoginMessage();

    boolean getRefreshEnabled();

    String getRefreshToken();

    AuthenticationStatus getStatus();

    double getTokenExpiration();

    Map<String, String> getUserInfoSettings();

    String getUsername();
}
