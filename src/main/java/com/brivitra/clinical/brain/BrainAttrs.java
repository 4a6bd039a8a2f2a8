/*
 * Resource ids of the brain screens (attr), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

public final class BrainAttrs {
    public static final int colorUrgent = R.attr.colorUrgent;

    private BrainAttrs() {
    }
}
