/*
 * Names the identifier types a resource controller (command, facade, post-processor, restrictor)
 * serves. The resource server routes each identifier to the controller registered for its class.
 */
package com.brivitra.switchboard.resources.annotation;

import com.brivitra.switchboard.Identifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IdentifierType {
    Class<? extends Identifier>[] value();
}
