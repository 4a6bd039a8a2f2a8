/*
 * A login screen that hears how its login went: the user it is for changed, the login succeeded
 * with a result, or it failed with a status.
 */
package com.brivitra.login;

import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.AuthenticationStatus;

public interface LoginView
{
    void onUserChanged(String userID);

    void onLoginResult(AuthenticationResult result);

    void onAuthenticationFailed(AuthenticationStatus status);
}
