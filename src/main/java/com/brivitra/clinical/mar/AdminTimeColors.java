/*
 * The colours of an administration time by its state, and the text styles of the MAR's lists, by resource id.
 */
package com.brivitra.clinical.mar;

/**
 * Mixes R.style and R.color ids in one set of int fields, and because both are plain ints, nothing
 * stops a style id being passed where a colour id is expected.
 */
public final class AdminTimeColors {
    private AdminTimeColors() {
    }

    /**
     * The eight style fields are SUBTITLE_TEXT_STYLE, TITLE_TEXT_STYLE,
     * admin_time_text_appearance, cell_label_text, headerText, propertyTextAppearance and the two
     * requirement styles; the other seven fields are colours.
     */
    public static final int SUBTITLE_TEXT_STYLE = R.style.SUBTITLE_TEXT_STYLE_mar;
    public static final int TITLE_TEXT_STYLE = R.style.TITLE_TEXT_STYLE_mar;
    public static final int admin_time_text_appearance = R.style.admin_time_text_appearance_mar;
    public static final int cell_label_text = R.style.cell_label_text_mar;
    /**
     * Each colour takes the field name with _mar appended, for example dueColor takes
     * dueColor_mar.
     */
    public static final int dueColor = R.color.dueColor_mar;
    public static final int givenColor = R.color.givenColor_mar;
    public static final int headerText = R.style.headerText_mar;
    public static final int heldColor = R.color.heldColor_mar;
    public static final int missedColor = R.color.missedColor_mar;
    public static final int overdueColor = R.color.overdueColor_mar;
    public static final int pendColor = R.color.pendColor_mar;
    public static final int propertyTextAppearance = R.style.propertyTextAppearance_mar;
    public static final int requirementHeaderStyle = R.style.requirementHeaderStyle_mar;
    public static final int requirementItemStyle = R.style.requirementItemStyle_mar;
    public static final int stopColor = R.color.stopColor_mar;
}
