/*
 * Drawables of the blood product field views: field backgrounds and the banner and status icons (res/drawable/*_blood.xml).
 */
package app.barcode.scan;

import com.brivitra.rover.R;

/**
 * Holds the drawable ids of the blood product screens; every resource name carries the _blood
 * suffix, and each field points at a different drawable.
 */
public final class DrawableIds {
    public static final int activeFieldBackground = R.drawable.active_field_background_blood;
    public static final int checkMark = R.drawable.check_mark_blood;
    public static final int criticalIcon = R.drawable.critical_icon_blood;
    public static final int disabledFieldBackground = R.drawable.disabled_field_background_blood;
    public static final int enabledFieldBackground = R.drawable.enabled_field_background_blood;
    /**
     * field_background_default and enabledFieldBackground name two different drawables, as do
     * field_background_highlighted and highlightedFieldBackground, so swapping one name for its
     * look-alike changes which drawable is drawn.
     */
    public static final int field_background_default = R.drawable.field_background_default_blood;
    public static final int field_background_highlighted = R.drawable.field_background_highlighted_blood;
    public static final int highlightedFieldBackground = R.drawable.highlighted_field_background_blood;
    public static final int importantIcon = R.drawable.important_icon_blood;
    public static final int informationalIcon = R.drawable.informational_icon_blood;
    public static final int status_icon = R.drawable.status_icon_blood;
    public static final int warning_icon = R.drawable.warning_icon_blood;
}
