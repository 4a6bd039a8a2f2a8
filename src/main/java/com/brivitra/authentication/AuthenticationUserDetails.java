/*
 * Who completed an authentication workflow: the login ID that was entered or taken from the
 * session, and the user ID a device resolved for it (the login ID when none was resolved).
 */
package com.brivitra.authentication;

import java.io.Serializable;

public class AuthenticationUserDetails implements Serializable {
    private final String loginId;
    private final String userId;

    public AuthenticationUserDetails(String loginId, String userId) {
        this.loginId = loginId;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
