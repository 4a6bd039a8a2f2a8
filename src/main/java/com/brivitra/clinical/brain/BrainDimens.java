/*
 * Resource ids of the brain screens (dimen), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

public final class BrainDimens {
    public static final int iconMediumSize = R.dimen.iconMediumSize;
    public static final int iconSmallSize = R.dimen.iconSmallSize;
    public static final int indentMargin = R.dimen.indentMargin;
    public static final int padding = R.dimen.padding;

    private BrainDimens() {
    }
}
