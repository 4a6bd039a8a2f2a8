/*
 * Resource ids of the brain screens (color), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

/**
 * Color resource ids from the brain module's R, under the same names. This is a separate set from
 * BrainColorIds, and the two holders share no resource.
 */
public final class BrainColors {
    public static final int active_icon_tint = R.color.active_icon_tint;
    public static final int alert_color = R.color.alert_color;
    public static final int colorIconActive = R.color.colorIconActive;
    public static final int discontinuedText = R.color.discontinuedText;
    public static final int highlight_color = R.color.highlight_color;
    public static final int icon_tint = R.color.icon_tint;
    public static final int primary_text_color = R.color.primary_text_color;

    /**
     * The private constructor keeps the holder from being instantiated. Its only use is the static
     * ids.
     */
    private BrainColors() {
    }
}
