/*
 * Resource ids of the brain screens (color), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

/**
 * Copies color entries of the brain R class. The completed_ colors cover background, stroke and
 * text, and the prior_ colors cover background and icon; each field carries its resource's name.
 */
public final class ColorIds {
    public static final int completed_background = R.color.completed_background;
    public static final int completed_stroke = R.color.completed_stroke;
    public static final int completed_text = R.color.completed_text;
    public static final int high_priority = R.color.high_priority;
    public static final int highlightBackgroundColor = R.color.highlightBackgroundColor;
    public static final int highlightBorderColor = R.color.highlightBorderColor;
    public static final int prior_background = R.color.prior_background;
    public static final int prior_icon = R.color.prior_icon;

    /**
     * The private constructor blocks instances; only the static ids matter.
     */
    private ColorIds() {
    }
}
