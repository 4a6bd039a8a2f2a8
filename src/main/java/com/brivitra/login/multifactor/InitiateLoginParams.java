/*
 * Login request that carries the chosen authentication factor and the user identifier for
 * InitiateLoginOperation. The two base constructor arguments are empty strings.
 */
package com.brivitra.login.multifactor;

import com.brivitra.communication.AuthenticationRequest;
import com.brivitra.login.multifactor.ecf.AuthenticationFactor;

public class InitiateLoginParams extends AuthenticationRequest {
    private final AuthenticationFactor factor;
    private final String identifier;

    public InitiateLoginParams(AuthenticationFactor factor, String identifier) {
        super("", "");
        this.factor = factor;
        this.identifier = identifier;
    }

    public AuthenticationFactor getFactor() {
        return this.factor;
    }

    public String getIdentifier() {
        return this.identifier;
    }
}
