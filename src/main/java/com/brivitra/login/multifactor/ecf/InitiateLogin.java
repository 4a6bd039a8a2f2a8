/*
 * Messages of the "Epic.Mobile.Core.Authentication.InitiateLogin" call that starts a multi-factor
 * login: the factor and identifier the user gave, and either a challenge session with the first
 * challenge, an error message, or word that the factor is not configured.
 */
package com.brivitra.login.multifactor.ecf;

public final class InitiateLogin {
    private InitiateLogin() {
    }

    public static class Request {
        private AuthenticationFactor factorID;
        private String identifier;
        private int applicationID;
        private int platformID;
        private String installID;

        public void setFactorID(AuthenticationFactor factorID) {
            this.factorID = factorID;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setApplicationID(int applicationID) {
            this.applicationID = applicationID;
        }

        public void setPlatformID(int platformID) {
            this.platformID = platformID;
        }

        public void setInstallID(String installID) {
            this.installID = installID;
        }
    }

    public static class Response {
        private boolean factorConfigurationMissing;
        private String errorMessage;
        private ChallengeSession challengeSession;
        private Challenge nextChallenge;

        public boolean isFactorConfigurationMissing() {
            return factorConfigurationMissing;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public ChallengeSession getChallengeSession() {
            return challengeSession;
        }

        public Challenge getNextChallenge() {
            return nextChallenge;
        }
    }

    /** The session the challenges are answered in: its token and timeout. */
    public static class ChallengeSession {
        private String token;
        private int timeout;

        public String getToken() {
            return token;
        }

        public int getTimeout() {
            return timeout;
        }
    }
}
