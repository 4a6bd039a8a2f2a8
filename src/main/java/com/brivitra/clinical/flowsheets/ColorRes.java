/*
 * Colour ids (and colour theme attributes) of the flowsheets screens.
 */
package com.brivitra.clinical.flowsheets;

import com.brivitra.rover.R;

/**
 * Mixes two kinds of ids. The R.color ones load directly with getColor, while the R.attr ones hold
 * a theme attribute and give a colour only after being resolved against the current theme. Each
 * field's initializer shows which kind it is, and that decides how callers must read it.
 */
public final class ColorRes {
    /**
     * DISABLED_BACKGROUND, EDIT_ICON_TINT, ENABLED_TEXT and SELECTED_BACKGROUND are attributes, so
     * their colours change with the applied theme.
     */
    public static final int DISABLED_BACKGROUND = R.attr.DISABLED_BACKGROUND;
    public static final int EDIT_ICON_TINT = R.attr.EDIT_ICON_TINT;
    public static final int ENABLED_TEXT = R.attr.ENABLED_TEXT;
    public static final int SELECTED_BACKGROUND = R.attr.SELECTED_BACKGROUND;
    /**
     * abnormal and abnormalColor are two separate colour resources, and abnormalText is an
     * attribute, so the three can hold different colours.
     */
    public static final int abnormal = R.color.abnormal;
    public static final int abnormalColor = R.color.abnormalColor;
    public static final int abnormalText = R.attr.abnormalText;
    /**
     * accent and accentColor are separate R.color entries, each with its own value.
     */
    public static final int accent = R.color.accent;
    public static final int accentColor = R.color.accentColor;
    public static final int activatedHighlight = R.color.activatedHighlight;
    public static final int addImageTint = R.color.addImageTint;
    public static final int addedRowBackground = R.color.addedRowBackground;
    public static final int alertBackground = R.color.alertBackground;
    public static final int badge = R.color.badge;
    public static final int buttonAccentColor = R.color.buttonAccentColor;
    public static final int buttonOutline = R.color.buttonOutline;
    public static final int buttonPrimary = R.color.buttonPrimary;
    /**
     * buttonTint is an attribute, unlike buttonAccentColor, buttonOutline and buttonPrimary around
     * it.
     */
    public static final int buttonTint = R.attr.buttonTint;
    public static final int checkBoxPartialTint = R.color.checkBoxPartialTint;
    public static final int column_selected = R.color.column_selected;
    public static final int column_unselected = R.color.column_unselected;
    public static final int cosignIconTint = R.color.cosignIconTint;
    public static final int dotSelected = R.color.dotSelected;
    public static final int dotUnselected = R.color.dotUnselected;
    public static final int dotVisited = R.color.dotVisited;
    public static final int groupHeaderBackground = R.color.groupHeaderBackground;
    public static final int iconTint = R.color.iconTint;
    /**
     * Same id as ColorHighlightRes.listBackground.
     */
    public static final int listBackground = R.color.listBackground;
    public static final int minMaxInRangeColor = R.color.minMaxInRangeColor;
    public static final int rowHighlight = R.color.rowHighlight;
    public static final int secondaryIconColor = R.color.secondaryIconColor;
    public static final int selectedRowHighlight = R.color.selectedRowHighlight;
    /**
     * selected_row_background is an attribute, while selectedRowHighlight and rowHighlight are
     * plain colours.
     */
    public static final int selected_row_background = R.attr.selected_row_background;
    public static final int significanceColor = R.color.significanceColor;
    /**
     * significantHighlight and significant_color are attributes, while significanceColor and
     * significantLabel are colour resources.
     */
    public static final int significantHighlight = R.attr.significantHighlight;
    public static final int significantLabel = R.color.significantLabel;
    public static final int significant_color = R.attr.significant_color;
    public static final int snackbarActionText = R.color.snackbarActionText;
    public static final int snackbarBackground = R.color.snackbarBackground;
    public static final int sparklineAccent = R.color.sparklineAccent;
    public static final int speechErrorText = R.color.speechErrorText;
    public static final int speechSuccessBackground = R.color.speechSuccessBackground;
    public static final int speech_banner_background = R.color.speech_banner_background;
    public static final int spinnerCheckedText = R.color.spinnerCheckedText;
    public static final int unselected = R.color.unselected;

    /**
     * Private, so the class is never instantiated.
     */
    private ColorRes() {
    }
}
