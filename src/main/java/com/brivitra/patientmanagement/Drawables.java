/*
 * Holds the drawable ids of the patient list.
 */
package com.brivitra.patientmanagement;

import com.brivitra.rover.R;

public final class Drawables {

    public static final int sortIcon = R.drawable.sortIcon;
}
