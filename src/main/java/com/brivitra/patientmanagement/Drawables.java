/*
 * Holds the drawable ids of the patient list.
 */
package com.brivitra.patientmanagement;

import com.brivitra.rover.R;

public final class Drawables {

    public static final int sortIcon = R.drawable.sortIcon;
    public static final int newResultsIcon = R.drawable.patient_status_results;
    public static final int newNotesIcon = R.drawable.patient_status_notes;
}
