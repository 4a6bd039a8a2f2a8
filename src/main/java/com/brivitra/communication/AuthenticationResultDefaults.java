/*
 * Shared answers for AuthenticationResult implementations: a session can be refreshed when the
 * login gave a refresh token.
 */
package com.brivitra.communication;

public final class AuthenticationResultDefaults {
    private AuthenticationResultDefaults() {
    }

    public static boolean refreshEnabled(AuthenticationResult result) {
        return result.getRefreshToken() != null && !result.getRefreshToken().isEmpty();
    }
}
