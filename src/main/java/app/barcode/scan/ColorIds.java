/*
 * The default colours of a blood unit's page (ThresholdSettings): the page's background, the
 * field frames' tint and the tint between them; and the colour resources of the field views and
 * banners (res/values/colors_blood.xml).
 */
package app.barcode.scan;

import com.brivitra.rover.R;

public final class ColorIds {
    public static final int lowerLimit = 0xFFFFFFFF;
    public static final int upperLimit = 0xFFE3E8EE;
    public static final int middleLimit = 0xFFB0BEC5;
    public static final int criticalBackground = R.color.critical_background_blood;
    public static final int disabled_text = R.color.disabled_text_blood;
    public static final int importantBackground = R.color.important_background_blood;
    public static final int informationalBackground = R.color.informational_background_blood;
    public static final int statusIconTint = R.color.status_icon_tint_blood;
    public static final int uncheckedText = R.color.unchecked_text_blood;
}
