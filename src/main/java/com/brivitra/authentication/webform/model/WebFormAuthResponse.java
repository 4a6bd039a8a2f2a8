/*
 * What a completed web sign-in form hands back: the token the server validates
 * (ValidateWebFormAuth), and whether the identity provider's headers are passed through.
 */
package com.brivitra.authentication.webform.model;

import java.io.Serializable;

public class WebFormAuthResponse implements Serializable {
    private final String token;
    private final boolean passThroughHeaders;

    public WebFormAuthResponse(String token, boolean passThroughHeaders) {
        this.token = token;
        this.passThroughHeaders = passThroughHeaders;
    }

    public String getToken() {
        return token;
    }

    public boolean getPassThroughHeaders() {
        return passThroughHeaders;
    }
}
