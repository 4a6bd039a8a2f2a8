/*
 * Marks a command provider that ClassNameProvider creates by reflection from a ProviderType's class
 * name, so it must keep a public no-argument constructor.
 */
package com.brivitra.haiku.android.commandprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EpicCommandProviderType {
}
