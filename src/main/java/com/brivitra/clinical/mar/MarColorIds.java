/*
 * The MAR's colours, by resource id.
 */
package com.brivitra.clinical.mar;

/**
 * Gathers the MAR's colour ids under one class, each static int copied from a field of R.color so
 * callers can use these names. Most targets carry a _mar suffix, but four do not, so a rename
 * across the suffixed set must leave those four as they are.
 */
public final class MarColorIds {
    /**
     * Private and empty, so no instance can be made from outside and the fields are reached
     * statically.
     */
    private MarColorIds() {
    }

    public static final int ALERT_TINT = R.color.ALERT_TINT_mar;
    public static final int CART_TINT = R.color.CART_TINT_mar;
    public static final int PRIMARY_TINT = R.color.PRIMARY_TINT_mar;
    public static final int SNACKBAR_BACKGROUND = R.color.SNACKBAR_BACKGROUND_mar;
    /**
     * Unlike its neighbours, this one and labelText, valueText and warning_color read ids with no
     * _mar suffix, so their names must match R.color exactly as written.
     */
    public static final int alertBackground = R.color.alertBackground;
    public static final int badge_text = R.color.badge_text_mar;
    public static final int cancel_admin_text = R.color.cancel_admin_text_mar;
    public static final int disabledTint = R.color.disabledTint_mar;
    public static final int flyingIconTint = R.color.flyingIconTint_mar;
    public static final int header_pressed = R.color.header_pressed_mar;
    public static final int inline_alert_value_text_color = R.color.inline_alert_value_text_color_mar;
    public static final int labelText = R.color.labelText;
    public static final int lock_icon_color = R.color.lock_icon_color_mar;
    public static final int locked_icon_tint = R.color.locked_icon_tint_mar;
    public static final int menu_action_color = R.color.menu_action_color_mar;
    public static final int menu_highlight = R.color.menu_highlight_mar;
    public static final int normalBackground = R.color.normalBackground_mar;
    public static final int overdue_color = R.color.overdue_color_mar;
    public static final int requiredLabelText = R.color.requiredLabelText_mar;
    public static final int required_label = R.color.required_label_mar;
    public static final int selectionButtonAccent = R.color.selectionButtonAccent_mar;
    public static final int selectionButtonBackground = R.color.selectionButtonBackground_mar;
    public static final int text_color_highlighted = R.color.text_color_highlighted_mar;
    public static final int valueText = R.color.valueText;
    public static final int warning_color = R.color.warning_color;
}
