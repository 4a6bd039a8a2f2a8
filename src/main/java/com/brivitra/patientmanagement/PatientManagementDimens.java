/*
 * Holds the dimension ids of the patient list's photos.
 */
package com.brivitra.patientmanagement;

import com.brivitra.rover.R;

public final class PatientManagementDimens {

    public static final int patient_photo_height = R.dimen.patient_photo_height;
    public static final int patient_photo_width = R.dimen.patient_photo_width;
}
