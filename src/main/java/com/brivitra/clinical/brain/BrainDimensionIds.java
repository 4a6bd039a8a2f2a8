/*
 * Resource ids of the brain screens (dimen), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

/**
 * Each constant is a dimen resource id under the same name. A Context resolves it into a size, for
 * example with getDimensionPixelSize, scaled for the screen density.
 */
public final class BrainDimensionIds {
    public static final int edgeBarWidth = R.dimen.edgeBarWidth;
    public static final int parent_side_margin = R.dimen.parent_side_margin;
    /**
     * The two save-button paddings are separate resources, so each can be tuned on its own.
     */
    public static final int save_button_padding = R.dimen.save_button_padding;
    public static final int save_button_padding_saving = R.dimen.save_button_padding_saving;
    public static final int task_icon_horizontal_margin = R.dimen.task_icon_horizontal_margin;
    public static final int task_icon_vertical_margin = R.dimen.task_icon_vertical_margin;

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private BrainDimensionIds() {
    }
}
