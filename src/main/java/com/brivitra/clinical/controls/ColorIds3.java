/*
 * Holds two final int ids named primary and accent color, assigned once in a static block.
 */
package com.brivitra.clinical.controls;

public final class ColorIds3 {
    public static final int primaryColor, accentColor;

    static {
        primaryColor = 2131427361;
        accentColor = 2131427362;
    }
}
