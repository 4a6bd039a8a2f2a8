/*
 * Messages of the "Epic.Mobile.Core.Authentication.AbortAttempt" call that ends a multi-factor
 * login attempt; both carry nothing.
 */
package com.brivitra.login.multifactor.ecf;

public final class AbortAttempt {
    private AbortAttempt() {
    }

    public static class Request {
    }

    public static class Response {
    }
}
