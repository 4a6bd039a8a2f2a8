/*
 * Resource ids of the brain screens (layout), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

public final class LayoutIds {
    public static final int multi_patient_list = R.layout.multi_patient_list;
    public static final int task_icon_view = R.layout.task_icon_view;

    private LayoutIds() {
    }
}
