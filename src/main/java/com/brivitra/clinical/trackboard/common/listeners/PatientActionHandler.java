/*
 * Actions a patient list hands to its handler. It can apply view settings with a section model,
 * optionally with a refresh, and check those settings for visible columns. It also takes a new
 * filter text or sort order, a selected patient and a clicked view.
 */
package com.brivitra.clinical.trackboard.common.listeners;

import android.view.View;

import com.brivitra.clinical.trackboard.commandObjects.GetEDPatientList$ViewSettings;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.PatientSectionModel;

import java.util.List;

public interface PatientActionHandler {
    void applySettings(List<GetEDPatientList$ViewSettings> viewSettings, PatientSectionModel sectionModel, boolean refresh);

    boolean hasVisibleColumns(List<GetEDPatientList$ViewSettings> viewSettings);

    void onFilterChanged(String filter);

    void onPatientSelected(EDTrackboardPatient patient);

    void onPatientViewClick(View view);

    void onSortChanged(int sortOrder);
}
