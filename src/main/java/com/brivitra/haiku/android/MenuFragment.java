/*
 * Marks a fragment that is the top screen of a menu entry (the host fragment a navigation
 * destination opens, or the list screen it shows first).
 */
package com.brivitra.haiku.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface MenuFragment {
}
