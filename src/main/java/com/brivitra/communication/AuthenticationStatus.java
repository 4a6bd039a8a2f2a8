/*
 * The outcome of a login or re-authentication: success, refused credentials, a blocked account,
 * or a command that failed or that the server does not have.
 */
package com.brivitra.communication;

public enum AuthenticationStatus {
    Success,
    Failed,
    UserAccountBlocked,
    CommandFailure,
    CommandNotFound
}
