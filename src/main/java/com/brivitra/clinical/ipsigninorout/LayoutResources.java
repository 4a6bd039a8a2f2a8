/*
 * Layouts of the reassign screen and its patient rows.
 */
package com.brivitra.clinical.ipsigninorout;

import com.brivitra.rover.R;

public final class LayoutResources {
    public static final int fragment_reassign = R.layout.fragment_reassign;
    public static final int reassign_patient_item = R.layout.reassign_patient_item;
}
