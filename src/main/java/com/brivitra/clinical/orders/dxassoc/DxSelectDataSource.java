/*
 * What the diagnosis picker (DxSelectFragment) reads from its host: the encounter's diagnoses and
 * the order session, and where the picked diagnosis goes.
 */
package com.brivitra.clinical.orders.dxassoc;

import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;

import java.util.List;

public interface DxSelectDataSource {
    List<EncounterDiagnosis> getEncounterDiagnoses();

    void onDiagnosisSelected(EncounterDiagnosis diagnosis);

    String getOrderSession();
}
