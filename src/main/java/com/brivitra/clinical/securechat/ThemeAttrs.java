/*
 * Theme attributes the secure chat screens resolve colours from.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

/**
 * Each constant copies an R.attr id, so the value is an attribute to resolve against the current
 * theme, not a colour itself.
 */
public final class ThemeAttrs {
    public static final int accentColor = R.attr.colorAccent;
    public static final int composeButtonColor = R.attr.composeButtonColor;
    public static final int settingsIconTint = R.attr.settingsIconTint;
    public static final int actionButtonColor = R.attr.actionButtonColor;
    public static final int member_list_text_color = R.attr.member_list_text_color;
}
