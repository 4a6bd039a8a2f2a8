/*
 * Something encounter diagnoses are associated with (an order): its ID and its associations.
 */
package com.brivitra.model.clinical.diagnosis;

public interface AssociableDiagnosisItem {
    String getID();

    boolean isDxAssociated(EncounterDiagnosis diagnosis);

    void addDxAssociation(EncounterDiagnosis diagnosis);

    void clearAssociations();
}
