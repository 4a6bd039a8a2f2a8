/*
 * Colour resource ids of the in-basket screens.
 */
package com.brivitra.inbasket;

/**
 * Each constant holds the id of the matching ib_-prefixed colour resource in this package's R, not
 * a colour value. A caller resolves it through Resources or ContextCompat before painting with it.
 * Screens can use the short name here while the resource keeps its prefix.
 */
public final class InBasketColors {
    public static final int DEFAULT_COLOR = R.color.ib_DEFAULT_COLOR;
    public static final int OVERDUE_COLOR = R.color.ib_OVERDUE_COLOR;
    public static final int action_due_text = R.color.ib_action_due_text;
    public static final int bpa_background = R.color.ib_bpa_background;
    public static final int call_me_tint = R.color.ib_call_me_tint;
    public static final int detail_action_due_text = R.color.ib_detail_action_due_text;
    public static final int detail_overdue_text = R.color.ib_detail_overdue_text;
    public static final int list_action_due_text = R.color.ib_list_action_due_text;
    public static final int list_overdue_text = R.color.ib_list_overdue_text;
    public static final int navigation_disabled = R.color.ib_navigation_disabled;
    public static final int navigation_enabled = R.color.ib_navigation_enabled;
    public static final int overdue_text = R.color.ib_overdue_text;
    public static final int phone_link = R.color.ib_phone_link;
    public static final int primary_text = R.color.ib_primary_text;
    public static final int priority_high = R.color.ib_priority_high;
    public static final int priority_low = R.color.ib_priority_low;
    public static final int webViewBackground = R.color.ib_webViewBackground;

    /**
     * The class is only a holder of constants, so the private constructor keeps anyone from
     * creating an instance.
     */
    private InBasketColors() {
    }
}
