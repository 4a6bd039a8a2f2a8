/*
 * Holds the theme attribute ids of the colours the shared clinical controls resolve from the theme.
 */
package com.brivitra.clinical.controls;

import com.brivitra.rover.R;

/**
 * Names R.attr ids rather than colour ids, so each value gives a colour only after it is resolved
 * against the current theme, for example with Theme.resolveAttribute, and the result depends on
 * which theme the context carries.
 */
public final class ColorIds {

    public static final int highlightBackgroundColor = R.attr.highlightBackgroundColor;
    public static final int highlightBorderColor = R.attr.highlightBorderColor;
    public static final int inputBorderColor = R.attr.inputBorderColor;
    /**
     * listBackground here is an attribute, while the flowsheets ColorRes and ColorHighlightRes
     * constants of the same name point at R.color.listBackground, a different resource that needs
     * no theme.
     */
    public static final int listBackground = R.attr.listBackground;
    public static final int negativeColor = R.attr.negativeColor;
    public static final int positiveColor = R.attr.positiveColor;
    public static final int primaryColor = R.attr.primaryColor;
    public static final int scan_button_background = R.attr.scan_button_background;
    public static final int scan_button_foreground = R.attr.scan_button_foreground;
    public static final int selectedBackground = R.attr.selectedBackground;
    public static final int selectedText = R.attr.selectedText;
    public static final int textColor = R.attr.textColor;
    public static final int themeColor = R.attr.themeColor;
    public static final int toggleCollapsedColor = R.attr.toggleCollapsedColor;
    public static final int toggleExpandedColor = R.attr.toggleExpandedColor;
}
