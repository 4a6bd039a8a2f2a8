/*
 * Resource ids of the brain screens (layout), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

public final class BrainLayoutIds {
    public static final int brain_bar_view = R.layout.brain_bar_view;
    public static final int brain_fragment = R.layout.brain_fragment;
    public static final int brain_interval_layout = R.layout.brain_interval_layout;
    public static final int reminder_task_dialog = R.layout.reminder_task_dialog;
    public static final int taskDialog = R.layout.taskDialog;

    private BrainLayoutIds() {
    }
}
