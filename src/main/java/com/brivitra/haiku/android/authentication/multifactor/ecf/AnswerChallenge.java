/*
 * Messages of the "Epic.Mobile.Core.Authentication.AnswerChallenge" call: the user's (scrambled)
 * answer to the current challenge, and the reply: a success token with the login ID when the
 * multi-factor login is complete, else the next challenge or an error message.
 */
package com.brivitra.haiku.android.authentication.multifactor.ecf;

import com.brivitra.login.multifactor.ecf.Challenge;

public final class AnswerChallenge {
    private AnswerChallenge() {
    }

    public static class AuthenticationAnswer {
        private final String answer;

        public AuthenticationAnswer(String answer) {
            this.answer = answer;
        }
    }

    public static class Request {
        private final AuthenticationAnswer answer;

        public Request(AuthenticationAnswer answer) {
            this.answer = answer;
        }
    }

    public static class Response {
        private String successToken;
        private String loginID;
        private Challenge nextChallenge;
        private String errorMessage;

        public String getSuccessToken() {
            return successToken;
        }

        public String getLoginID() {
            return loginID;
        }

        public Challenge getNextChallenge() {
            return nextChallenge;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
