/*
 * View contract for a patient list. The presenter toggles loading, shows messages, opens one
 * patient's detail, and pushes view settings with a PatientSectionModel to render the list.
 */
package com.brivitra.clinical.trackboard.common.listeners;

import com.brivitra.clinical.trackboard.commandObjects.GetEDPatientList$ViewSettings;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.PatientSectionModel;

import java.util.List;

public interface PatientListView {
    void setLoading(boolean loading);

    void showMessage(String message);

    void showPatientDetail(EDTrackboardPatient patient);

    void showPatients(List<GetEDPatientList$ViewSettings> viewSettings, PatientSectionModel sectionModel);
}
