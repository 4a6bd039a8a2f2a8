/*
 * Gives the patient list's rows the photo of a patient, or null while it is not (yet) there.
 */
package com.brivitra.haiku.android.infrastructure;

import android.graphics.Bitmap;

import com.brivitra.patientmanagement.patientlist.model.PLPatient;

public interface PatientPhotoProvider {
    Bitmap getPhotoForPatient(PLPatient patient);
}
