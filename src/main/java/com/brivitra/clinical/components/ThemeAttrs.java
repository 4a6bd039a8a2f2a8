/*
 * Holds the theme attribute ids of the colours the shared components resolve from the theme.
 */
package com.brivitra.clinical.components;

import com.brivitra.rover.R;

public final class ThemeAttrs {

    public static final int handInactiveColor = R.attr.handInactiveColor;
    public static final int handRecommendedColor = R.attr.handRecommendedColor;
    public static final int handRequiredColor = R.attr.handRequiredColor;
    public static final int instructionBackground = R.attr.instructionBackground;
    public static final int patientBannerBackground = R.attr.patientBannerBackground;
    public static final int toolbarBackground = R.attr.toolbarBackground;
}
