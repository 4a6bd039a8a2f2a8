/*
 * Holds the plural string ids of the patient list.
 */
package com.brivitra.patientmanagement;

import com.brivitra.rover.R;

public final class PatientManagementPlurals {

    public static final int patientCount = R.plurals.patientCount;
}
