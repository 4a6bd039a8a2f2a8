/*
 * Resource ids of the brain screens (drawable), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

public final class BrainDrawableIds {
    public static final int divider = R.drawable.divider;

    private BrainDrawableIds() {
    }
}
