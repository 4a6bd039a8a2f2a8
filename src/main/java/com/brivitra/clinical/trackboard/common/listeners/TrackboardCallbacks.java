/*
 * Extends the progress hooks with notices for load start and finish. Result callbacks deliver a
 * patient list for a filter, group or provider edit type, or per-patient maps of notes and
 * provider details.
 */
package com.brivitra.clinical.trackboard.common.listeners;

import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.TreatmentEditType;

import java.util.List;
import java.util.Map;

public interface TrackboardCallbacks extends ProgressCallbacks {
    void onLoadFinished();

    void onLoadStarted();

    void showFilteredPatients(String filter, List<EDTrackboardPatient> patients);

    void showPatientNotes(Map<EDTrackboardPatient, String> notes);

    void showPatientsForGroup(String group, List<EDTrackboardPatient> patients);

    void showPatientsForProvider(TreatmentEditType editType, List<EDTrackboardPatient> patients);

    void showProviderDetails(TreatmentEditType editType, Map<EDTrackboardPatient, ? extends Map<String, String>> details);
}
