/*
 * Colour resource ids shared by the app's screens.
 */
package com.brivitra.haiku.android;

public final class ColorIds {
    public static final int backgroundColor = R.color.backgroundColor;
    public static final int disabled_button_text = R.color.disabled_button_text;

    private ColorIds() {
    }
}
