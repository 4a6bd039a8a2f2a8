/*
 * Fixed int constants named after the app title, background and white colors.
 */
package com.brivitra.clinical.ipsigninorout;

public final class ColorIds {
    public static final int color_app_title = 2131099982;
    public static final int color_background = 2131100044;
    public static final int color_white = 2131100668;
}
