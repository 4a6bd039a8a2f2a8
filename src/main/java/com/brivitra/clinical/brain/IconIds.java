/*
 * Resource ids of the brain screens (id), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

public final class IconIds {
    public static final int current_interval = R.id.current_interval;
    public static final int header_title = R.id.header_title;
    public static final int next_interval = R.id.next_interval;
    public static final int task_count = R.id.task_count;
    public static final int task_icon = R.id.task_icon;

    private IconIds() {
    }
}
