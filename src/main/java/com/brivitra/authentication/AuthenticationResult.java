/*
 * Outcome of a re-authentication hosted by AuthenticationFragment: the workflow the server chose,
 * the user who completed it, and the IDs of the devices used.
 */
package com.brivitra.authentication;

import java.util.ArrayList;

public class AuthenticationResult {
    public final AuthenticatedUserId authenticatedUserId;
    public final AuthenticationUserDetails userDetails;
    public final ArrayList<String> usedDevices;

    public AuthenticationResult(AuthenticatedUserId authenticatedUserId, AuthenticationUserDetails userDetails, ArrayList<String> usedDevices) {
        this.authenticatedUserId = authenticatedUserId;
        this.userDetails = userDetails;
        this.usedDevices = usedDevices;
    }
}
