/*
 * Messages of the auth service's CHECKPIN call (CheckPinCommand): the typed PIN scrambled with the
 * environment's shared key, the last login session's ID, the installation ID, the API version and
 * the app's version; and the reply: a refresh token to log in with, or an error and whether the
 * user may try again.
 */
package com.brivitra.login.subsequentauth;

public final class CheckPIN {
    private CheckPIN() {
    }

    public static class Request {
        private final String pin;
        private final String sessionID;
        private final String installationID;
        private final String apiVersion;
        private final String appVersion;

        public Request(String pin, String sessionID, String installationID, String apiVersion, String appVersion) {
            this.pin = pin;
            this.sessionID = sessionID;
            this.installationID = installationID;
            this.apiVersion = apiVersion;
            this.appVersion = appVersion;
        }
    }

    public static class Response {
        private String error;
        private String refreshToken;
        private boolean canRetry;

        public String getError() {
            return error;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public boolean getCanRetry() {
            return canRetry;
        }
    }
}
