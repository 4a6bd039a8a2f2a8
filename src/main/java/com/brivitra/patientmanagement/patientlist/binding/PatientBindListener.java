/*
 * Told each time a patient row is bound, after the adapter has filled it, so a screen can add its
 * own marks to the row (the patient list marks patients given an NFC tag). It is kept in the
 * screen's saved state.
 */
package com.brivitra.patientmanagement.patientlist.binding;

import com.brivitra.patientmanagement.patientlist.model.PLPatient;

import java.io.Serializable;

public interface PatientBindListener extends Serializable {
    void bindPatient(PatientViewHolder holder, PLPatient patient);
}
