/*
 * Marks a screen that an application supplies in place of the shared one it extends (the lab
 * patient list in place of the patient list).
 */
package com.brivitra.haiku.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface ApplicationOverride {
}
