/*
 * Highlight, background and text colour ids of the flowsheets rows and data entry.
 */
package com.brivitra.clinical.flowsheets;

import com.brivitra.rover.R;

/**
 * Names mostly R.color ids of the flowsheets rows and data entry, which load directly with
 * getColor and need no theme.
 */
public final class ColorHighlightRes {
    public static final int DISABLED_TEXT = R.color.DISABLED_TEXT;
    public static final int ROW_BACKGROUND = R.color.ROW_BACKGROUND;
    public static final int actionButtonBackground = R.color.actionButtonBackground;
    public static final int addImageEmptyTint = R.color.addImageEmptyTint;
    public static final int buttonActiveTint = R.color.buttonActiveTint;
    public static final int dataEntryBackground = R.color.dataEntryBackground;
    public static final int highlight = R.color.highlight;
    public static final int hintBackground = R.color.hintBackground;
    public static final int labelText = R.color.labelText;
    /**
     * Same R.color.listBackground as ColorRes.listBackground, so both constants are equal, whereas
     * ColorIds.listBackground is the attribute of that name.
     */
    public static final int listBackground = R.color.listBackground;
    public static final int minMaxOutOfRange = R.color.minMaxOutOfRange;
    public static final int minMaxTrack = R.color.minMaxTrack;
    public static final int pageIndicatorSelected = R.color.pageIndicatorSelected;
    public static final int pressed_highlight = R.color.pressed_highlight;
    /**
     * selected is an R.attr, not a colour id: it must be resolved through the theme, and handing
     * it to getColor does not find a colour resource.
     */
    public static final int selected = R.attr.selected;
    public static final int sparklineLine = R.color.sparklineLine;
    public static final int unitToggleTint = R.color.unitToggleTint;
    public static final int valueText = R.color.valueText;
    public static final int webViewBackground = R.color.webViewBackground;

    /**
     * Private, so the class is never instantiated.
     */
    private ColorHighlightRes() {
    }
}
