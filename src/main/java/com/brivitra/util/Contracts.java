/*
 * Annotations of data contracts.
 */
package com.brivitra.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class Contracts {
    private Contracts() {
    }

    // The version of the data contract a transport class is written for.
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Version {
        int value();
    }
}
