/*
 * The credentials of a login or re-authentication: user name and password.
 */
package com.brivitra.communication;

import java.io.Serializable;

public class AuthenticationRequest implements Serializable {
    private final String username;
    private final String password;

    public AuthenticationRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
