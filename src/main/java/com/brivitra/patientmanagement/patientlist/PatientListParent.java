/*
 * The parent fragment of a patient list screen: it shows the progress of a load and is told when
 * the list has loaded.
 */
package com.brivitra.patientmanagement.patientlist;

public interface PatientListParent {
    void clearProgress();

    void notifyLoaded();
}
