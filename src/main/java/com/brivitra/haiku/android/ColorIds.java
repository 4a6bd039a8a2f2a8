/*
 * Colour resource ids shared by the app's screens.
 */
package com.brivitra.haiku.android;

public final class ColorIds {
    public static final int backgroundColor = R.color.backgroundColor;

    private ColorIds() {
    }
}
