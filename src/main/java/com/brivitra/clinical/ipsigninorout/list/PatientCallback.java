/*
 * What a patient row (PatientViewHolder) reports: the patient of a grouper was checked or cleared.
 */
package com.brivitra.clinical.ipsigninorout.list;

public interface PatientCallback {
    void onPatientSelected(String grouperId, String patientId, boolean selected);
}
