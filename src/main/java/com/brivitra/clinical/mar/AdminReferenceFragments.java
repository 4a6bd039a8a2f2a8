/*
 * The colours of the MAR's admin rows, lists and icons, by resource id.
 */
package com.brivitra.clinical.mar;

/**
 * Holds only static int fields assigned from R.color, and its single private constructor keeps it
 * from being instantiated.
 */
public final class AdminReferenceFragments {
    private AdminReferenceFragments() {
    }

    /**
     * Like most fields here, ICON_TINT takes the colour named after the field with _mar appended;
     * list_background, for example, takes list_background_mar.
     */
    public static final int ICON_TINT = R.color.ICON_TINT_mar;
    public static final int admin_status_default = R.color.admin_status_default_mar;
    public static final int admin_status_given = R.color.admin_status_given_mar;
    public static final int admin_status_held = R.color.admin_status_held_mar;
    public static final int admin_status_missed = R.color.admin_status_missed_mar;
    public static final int admin_status_selected = R.color.admin_status_selected_mar;
    public static final int clear_icon_tint = R.color.clear_icon_tint_mar;
    public static final int inline_alert_highlighted_value = R.color.inline_alert_highlighted_value_mar;
    public static final int list_background = R.color.list_background_mar;
    public static final int normalIconTint = R.color.normalIconTint_mar;
    /**
     * rowBackground is the one field whose colour name has no _mar suffix.
     */
    public static final int rowBackground = R.color.rowBackground;
}
