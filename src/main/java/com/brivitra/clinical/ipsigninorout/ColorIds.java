/*
 * Fixed int constants named after the app title, background and white colors.
 */
package com.brivitra.clinical.ipsigninorout;

public final class ColorIds {
    public static final int colorOne = com.brivitra.rover.R.color.colorOne;
    public static final int colorThree = com.brivitra.rover.R.color.colorThree;
    public static final int colorTwo = com.brivitra.rover.R.color.colorTwo;
    public static final int color_app_title = 2131099982;
    public static final int color_background = 2131100044;
    public static final int color_white = 2131100668;
    public static final int disabled_text = com.brivitra.rover.R.color.disabled_text;
}
