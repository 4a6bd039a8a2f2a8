/*
 * A provider the user picked (authorizing, supervising or cosigning an order): the provider's ID.
 */
package com.brivitra.model;

public class ProviderRecord {
    private String providerID;

    public String getProviderID() {
        return providerID;
    }
}
