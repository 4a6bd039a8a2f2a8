/*
 * What the reassign screen shows by default: its layout.
 */
package com.brivitra.clinical.ipsigninorout.groupers;

import com.brivitra.clinical.ipsigninorout.LayoutResources;

public enum ReassignDefaults {
    DEFAULT;

    public int getLayoutResId() {
        return LayoutResources.fragment_reassign;
    }
}
