/*
 * Colour resource ids of the care plan, device finding and NFC screens.
 */
package app.res;

import com.brivitra.rover.R;

/**
 * Colour resource ids, not ARGB values: resolve each with ContextCompat.getColor or
 * Resources.getColor before setting it on a view.
 */
public final class ColorResources {
    private ColorResources() {
    }

    /**
     * This is the same R.color.accentColor id as AppColors.accentColor, so both constants name one
     * colour.
     */
    public static final int accentColor = R.color.accentColor;
    public static final int departmentTint = R.color.departmentTint;
    public static final int disabled_icon_color = R.color.disabled_icon_color;
    public static final int disabled_text = R.color.disabled_text;
    public static final int labelText = R.color.labelText;
    public static final int navigationDisabled = R.color.navigationDisabled;
    public static final int rowBackground = R.color.rowBackground;
    public static final int secondaryText = R.color.secondaryText;
    public static final int sectionHeaderBackground = R.color.sectionHeaderBackground;
}
