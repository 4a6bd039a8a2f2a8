/*
 * A sign-in token kept on the device (for biometric login): the token the server issued, sent back
 * in place of a password.
 */
package com.brivitra.login.token;

import java.io.Serializable;

public class AuthToken implements Serializable {
    private final String token;

    public AuthToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
