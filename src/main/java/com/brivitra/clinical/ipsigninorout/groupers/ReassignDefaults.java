/*
 * What the sign-in screens show by default: the reassign screen's layout, and the flow's title as
 * the header of a screen that names none (the shift details).
 */
package com.brivitra.clinical.ipsigninorout.groupers;

import com.brivitra.clinical.ipsigninorout.LayoutResources;

public enum ReassignDefaults {
    DEFAULT;

    /** The one instance, under the name the shift details screen uses. */
    public static final ReassignDefaults INSTANCE = DEFAULT;

    public int getLayoutResId() {
        return LayoutResources.fragment_reassign;
    }

    public int getTitleResId() {
        return GroupersState.Companion.getTitleId();
    }

    public int getHeaderResId() {
        return GroupersState.Companion.getTitleId();
    }
}
