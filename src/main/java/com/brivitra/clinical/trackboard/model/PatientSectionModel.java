/*
 * One section of a track board list (the user's patients, the unassigned ones, or a loaded list):
 * its patients in order, whether its rows may be swiped to another section, and the listener told
 * of each change.
 */
package com.brivitra.clinical.trackboard.model;

import java.util.ArrayList;
import java.util.List;

public final class PatientSectionModel {
    private final List<EDTrackboardPatient> patients = new ArrayList<>();
    private boolean draggable;
    private PatientModelListener listener;

    public PatientSectionModel(List<EDTrackboardPatient> patients) {
        this.patients.addAll(patients);
    }

    public List<EDTrackboardPatient> getPatients() {
        return patients;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setListener(PatientModelListener listener) {
        this.listener = listener;
    }

    public void addPatients(List<EDTrackboardPatient> added) {
        patients.addAll(added);
        changed();
    }

    public void removePatients(List<EDTrackboardPatient> removed) {
        patients.removeAll(removed);
        changed();
    }

    private void changed() {
        if (listener != null) {
            listener.onSectionChanged(this);
        }
    }
}
