/*
 * Resource ids of the brain screens (color), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

/**
 * Each constant is a color resource id from the brain module's R, under the same name. Resolve it
 * with a Context, for example ContextCompat.getColor, to get the colour itself.
 */
public final class BrainColorIds {
    public static final int brain_text = R.color.brain_text;
    public static final int inactive_icon_tint = R.color.inactive_icon_tint;
    public static final int intervalBackgroundColor = R.color.intervalBackgroundColor;
    public static final int intervalBorderColor = R.color.intervalBorderColor;
    public static final int pended_label_background = R.color.pended_label_background;
    public static final int task_administration = R.color.task_administration;
    public static final int task_flowsheets = R.color.task_flowsheets;
    public static final int task_lab = R.color.task_lab;
    public static final int task_work_list = R.color.task_work_list;

    /**
     * The private constructor keeps the holder from being instantiated. No colour here also
     * appears in BrainColors.
     */
    private BrainColorIds() {
    }
}
