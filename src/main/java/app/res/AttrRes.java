/*
 * Theme attribute ids of the care plan screens (the editable text view's edit icon colour).
 */
package app.res;

import com.brivitra.rover.R;

/**
 * Theme attribute ids, not values: each must be resolved against the current theme, for example
 * with Theme.resolveAttribute or obtainStyledAttributes, to get the colour, size or drawable that
 * the theme assigns.
 */
public final class AttrRes {
    /**
     * Private, so no code outside the class can create an instance; the constants are read
     * statically.
     */
    private AttrRes() {
    }

    /**
     * Names mix snake_case and camelCase because each constant copies its attribute's name in R;
     * renaming a constant here does not rename the attribute.
     */
    public static final int edit_icon_color = R.attr.edit_icon_color;
    public static final int addIconSize = R.attr.addIconSize;
    public static final int addIconTint = R.attr.addIconTint;
    public static final int defaultIconTint = R.attr.defaultIconTint;
    public static final int deletedColor = R.attr.deletedColor;
    public static final int enabled_text_color = R.attr.enabled_text_color;
    public static final int highlightIconTint = R.attr.highlightIconTint;
    public static final int icon_size = R.attr.icon_size;
    public static final int mutedIconTint = R.attr.mutedIconTint;
    public static final int nameBackground = R.attr.nameBackground;
    public static final int navigationEnabledColor = R.attr.navigationEnabledColor;
    public static final int overdueIconSize = R.attr.overdueIconSize;
    public static final int progressColor = R.attr.progressColor;
    public static final int secondaryIconTint = R.attr.secondaryIconTint;
    public static final int sectionHeaderTextColor = R.attr.sectionHeaderTextColor;
    public static final int warning_icon_size = R.attr.warning_icon_size;
}
