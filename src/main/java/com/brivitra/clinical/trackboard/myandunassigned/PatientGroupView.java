/*
 * Patient list view for patient groups. Beyond PatientListView, it can refresh itself and its
 * title, and render group counts and per-patient notes for a TeamActionType. It also renders the
 * patient lists for a filter, group or provider, and the provider detail maps, matching those in
 * TrackboardCallbacks.
 */
package com.brivitra.clinical.trackboard.myandunassigned;

import com.brivitra.clinical.trackboard.common.TeamActionType;
import com.brivitra.clinical.trackboard.common.listeners.PatientListView;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.TreatmentEditType;

import java.util.List;
import java.util.Map;

public interface PatientGroupView extends PatientListView {
    void onRefresh();

    void refreshTitle();

    void showFilteredPatients(String filter, List<EDTrackboardPatient> patients);

    void showGroupCounts(List<Integer> counts, TeamActionType actionType);

    void showGroupNotes(Map<EDTrackboardPatient, String> notes, TeamActionType actionType);

    void showPatientsForGroup(String group, List<EDTrackboardPatient> patients);

    void showPatientsForProvider(TreatmentEditType editType, List<EDTrackboardPatient> patients);

    void showProviderDetails(TreatmentEditType editType, Map<EDTrackboardPatient, ? extends Map<String, String>> details);
}
