/*
 * Marks an identifier or entity field that indexes the resource (e.g. by encounter), so stored
 * resources can be found and purged by it.
 */
package com.brivitra.switchboard.annotations;

import com.brivitra.switchboard.IndexType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
    IndexType value();
}
