/*
 * Model listener for treatment-team changes that can be undone. It reports patients moved or
 * removed with a message, per-patient messages for an update of a TeamActionType, and the patients
 * whose undo succeeded for that action type.
 */
package com.brivitra.clinical.trackboard.myandunassigned;

import com.brivitra.clinical.trackboard.commandObjects.UndoTreatmentTeam$SuccessfulPatient;
import com.brivitra.clinical.trackboard.common.TeamActionType;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.PatientModelListener;

import java.util.List;
import java.util.Map;

public interface UndoPatientCallbacks extends PatientModelListener {
    void onPatientsMoved(List<EDTrackboardPatient> patients, String message);

    void onPatientsRemoved(List<EDTrackboardPatient> patients, String message);

    void onPatientsUpdated(Map<EDTrackboardPatient, String> patientMessages, TeamActionType actionType);

    void onUndoSucceeded(List<UndoTreatmentTeam$SuccessfulPatient> successfulPatients, TeamActionType actionType);
}
