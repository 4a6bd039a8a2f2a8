/*
 * Resource ids of the brain screens (style), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

/**
 * Copies style entries of the brain R class. interval_time_text has a separate highlighted style,
 * and both resources must exist for this class to compile.
 */
public final class StyleRes {
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int event_time_text = R.style.event_time_text;
    public static final int interval_time_text = R.style.interval_time_text;
    public static final int interval_time_text_highlighted = R.style.interval_time_text_highlighted;
    public static final int picker_dialog_theme = R.style.picker_dialog_theme;
    public static final int taskDialogTheme = R.style.taskDialogTheme;
    public static final int timelineTimeText = R.style.timelineTimeText;

    /**
     * The private constructor blocks instances.
     */
    private StyleRes() {
    }
}
