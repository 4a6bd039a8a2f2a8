/*
 * A provider the user picked (authorizing, supervising or cosigning an order): the provider's ID.
 */
package com.brivitra.model;

import java.io.Serializable;

public class ProviderRecord implements Serializable {
    private String providerID;
    private String name;

    public String getName() {
        return name;
    }

    public String getProviderID() {
        return providerID;
    }
}
