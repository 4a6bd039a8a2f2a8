/*
 * Resource ids of the brain screens (drawable), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

public final class BrainDrawable {
    public static final int ic_brain = R.drawable.ic_brain;

    private BrainDrawable() {
    }
}
