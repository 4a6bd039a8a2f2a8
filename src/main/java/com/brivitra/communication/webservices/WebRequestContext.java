/*
 * What a web service request says about itself besides its body: how it is authenticated
 * ("Unauthenticated" for the calls made before login), sent as the Authentication-Type header.
 */
package com.brivitra.communication.webservices;

public class WebRequestContext {
    private String authenticationType;

    public String getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }
}
