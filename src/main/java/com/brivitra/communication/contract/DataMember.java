/*
 * Transport annotation: names a class, member or service for the wire (name or transportName), or
 * marks a member local (kept off the wire). TransportNames reads it when serializing.
 */
package com.brivitra.communication.contract;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DataMember {
    String name() default "";

    String transportName() default "";

    boolean local() default false;
}
