/*
 * Told when a section of the track board gains or loses patients.
 */
package com.brivitra.clinical.trackboard.model;

public interface PatientModelListener {
    void onSectionChanged(PatientSectionModel section);
}
