/*
 * Annotations of the web API contracts: Name gives a request or response class its contract name
 * on the wire (TransportNames reads it like the other transport annotations).
 */
package com.brivitra.communication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class WebApiContracts {
    private WebApiContracts() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Name {
        String name();
    }
}
