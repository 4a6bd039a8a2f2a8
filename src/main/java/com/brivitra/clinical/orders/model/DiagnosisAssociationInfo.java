/*
 * The diagnoses an order load added and the orders they are associated with, as the server sends
 * them; some of the diagnoses may need the calculator before they can be filed.
 */
package com.brivitra.clinical.orders.model;

import com.brivitra.model.clinical.diagnosis.Diagnosis;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.orderentry.AssociationOrder;

import java.io.Serializable;

public class DiagnosisAssociationInfo implements Serializable {
    private EncounterDiagnosis[] _encounterDiagnoses;
    private AssociationOrder[] _orders;

    public EncounterDiagnosis[] getEncounterDiagnoses() {
        return _encounterDiagnoses;
    }

    public AssociationOrder[] getOrders() {
        return _orders != null ? _orders : new AssociationOrder[0];
    }

    /** The ids of the diagnoses the order load added. */
    public String[] getAddedEncounterDiagnosisIDs() {
        String[] ids = new String[_encounterDiagnoses.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = _encounterDiagnoses[i].getDiagnosisID();
        }
        return ids;
    }

    public boolean needsDiagnosisCalculator() {
        for (EncounterDiagnosis diagnosis : _encounterDiagnoses) {
            if (diagnosis.getDxCalculatorRequirement() != Diagnosis.DxCalculatorRequirement.NotRequired) {
                return true;
            }
        }
        return false;
    }
}
