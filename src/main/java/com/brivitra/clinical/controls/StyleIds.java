/*
 * Holds two final int ids for a dialog theme and a button style, assigned once in a static block.
 */
package com.brivitra.clinical.controls;

public final class StyleIds {

    public static final int dialogTheme, buttonStyle;

    static {
        dialogTheme = 2131952538;
        buttonStyle = 2131952541;
    }
}
