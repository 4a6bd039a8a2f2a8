/*
 * The two sections of the my-and-unassigned track board and what a treatment team change did to
 * them. A saved assign moves its patients from the unassigned section to the user's (an unassign
 * the other way), enables the selection state (an undo may follow) and tells the listener the
 * moved patients with the server's message each; patients the server did not change are reported
 * with its error message. An undo moves its patients back (as the server names them) and tells the
 * listener; a failed undo reports the patients with the message.
 */
package com.brivitra.clinical.trackboard.myandunassigned;

import com.brivitra.clinical.trackboard.commandObjects.UndoTreatmentTeam$SuccessfulPatient;
import com.brivitra.clinical.trackboard.common.TeamActionType;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.PatientSectionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MyAndUnassignedState {
    private final PatientSectionModel assignedSection = new PatientSectionModel(Collections.<EDTrackboardPatient>emptyList());
    private final PatientSectionModel unassignedSection = new PatientSectionModel(Collections.<EDTrackboardPatient>emptyList());
    private final SelectionState selectionState = new SelectionState();
    private final UndoPatientCallbacks listener;
    private TeamActionType lastAction;

    public MyAndUnassignedState(UndoPatientCallbacks listener) {
        this.listener = listener;
        assignedSection.setListener(listener);
        unassignedSection.setListener(listener);
    }

    public PatientSectionModel getAssignedSection() {
        return assignedSection;
    }

    public PatientSectionModel getUnassignedSection() {
        return unassignedSection;
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    public TeamActionType getLastAction() {
        return lastAction;
    }

    public void release() {
        assignedSection.setListener(null);
        unassignedSection.setListener(null);
    }

    /** Replaces both sections with the loaded patients, the user's ones in the first. */
    public void load(List<EDTrackboardPatient> patients) {
        assignedSection.getPatients().clear();
        unassignedSection.getPatients().clear();
        for (EDTrackboardPatient patient : patients) {
            (patient.isMyPatient() ? assignedSection : unassignedSection).getPatients().add(patient);
        }
        selectionState.setEnabled(false);
    }

    /** The loaded patients that the request's patient entries (PatientID, PatientDAT) name. */
    public List<EDTrackboardPatient> find(List<Map<String, String>> entries) {
        List<EDTrackboardPatient> found = new ArrayList<>();
        for (Map<String, String> entry : entries) {
            EDTrackboardPatient key = new EDTrackboardPatient(entry.get("PatientID"), entry.get("PatientDAT"), null);
            for (PatientSectionModel section : new PatientSectionModel[] {assignedSection, unassignedSection}) {
                int index = section.getPatients().indexOf(key);
                if (index >= 0) {
                    found.add(section.getPatients().get(index));
                }
            }
        }
        return found;
    }

    /** The section the action takes its patients from (an undo puts them back there). */
    public PatientSectionModel from(TeamActionType type) {
        return type == TeamActionType.Assign ? unassignedSection : assignedSection;
    }

    private PatientSectionModel to(TeamActionType type) {
        return type == TeamActionType.Assign ? assignedSection : unassignedSection;
    }

    public void onSaved(TeamActionType type, List<EDTrackboardPatient> requested, List<UndoTreatmentTeam$SuccessfulPatient> successful, String errorMessage) {
        List<EDTrackboardPatient> failed = new ArrayList<>(requested);
        Map<EDTrackboardPatient, String> done = new LinkedHashMap<>();
        for (UndoTreatmentTeam$SuccessfulPatient patient : successful) {
            int index = failed.indexOf(patient.toPatient());
            if (index >= 0) {
                done.put(failed.remove(index), patient.getMessage());
            }
        }
        if (!done.isEmpty()) {
            List<EDTrackboardPatient> moved = new ArrayList<>(done.keySet());
            from(type).removePatients(moved);
            to(type).addPatients(moved);
            lastAction = type;
            selectionState.setEnabled(true);
            listener.onPatientsUpdated(done, type);
        }
        if (!failed.isEmpty()) {
            listener.onPatientsRemoved(failed, errorMessage);
        }
    }

    public void onUndone(TeamActionType type, List<EDTrackboardPatient> requested, List<UndoTreatmentTeam$SuccessfulPatient> successful, String errorMessage) {
        if (successful.isEmpty()) {
            listener.onPatientsMoved(requested, errorMessage);
            return;
        }
        for (UndoTreatmentTeam$SuccessfulPatient patient : successful) {
            List<EDTrackboardPatient> undone = Collections.singletonList(patient.toPatient());
            to(type).removePatients(undone);
            from(type).addPatients(undone);
        }
        listener.onUndoSucceeded(successful, type);
    }

    /** Whether the last change may still be undone. */
    public static final class SelectionState {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
