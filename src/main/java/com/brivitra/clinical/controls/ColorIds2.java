/*
 * Holds the colour resource ids of the shared clinical controls.
 */
package com.brivitra.clinical.controls;

import com.brivitra.rover.R;

/**
 * Names R.color ids, which load directly through ContextCompat.getColor or Resources.getColor with
 * no theme lookup; aapt packs a type byte into every resource id, so these never equal the R.attr
 * values in ColorIds.
 */
public final class ColorIds2 {

    public static final int default_highlight_color = R.color.default_highlight_color;
    public static final int disabledColor = R.color.disabledColor;
    public static final int disabled_arrow_color = R.color.disabled_arrow_color;
    public static final int hintText = R.color.hintText;
    public static final int itemBackground = R.color.itemBackground;
    public static final int logoTint = R.color.logoTint;
    /**
     * The two scan button defaults are separate resources from the scan_button_background and
     * scan_button_foreground attributes in ColorIds.
     */
    public static final int scan_button_background_default = R.color.scan_button_background_default;
    public static final int scan_button_foreground_default = R.color.scan_button_foreground_default;
    public static final int selectedTabText = R.color.selectedTabText;
    public static final int textColors = R.color.textColors;
    public static final int unselectedTabText = R.color.unselectedTabText;
}
