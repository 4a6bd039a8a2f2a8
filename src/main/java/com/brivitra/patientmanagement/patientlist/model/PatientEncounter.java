/*
 * A patient found by a lookup (such as a wristband scan) with the encounter it was found on; the
 * encounter DAT may be empty, and then the patient's own DAT stands for it.
 */
package com.brivitra.patientmanagement.patientlist.model;

import java.io.Serializable;

public class PatientEncounter implements Serializable {
    private final PLPatient patient;
    private final String dat;

    public PatientEncounter(PLPatient patient, String dat) {
        this.patient = patient;
        this.dat = dat;
    }

    public PLPatient getPatient() {
        return patient;
    }

    public String getDAT() {
        return dat;
    }
}
