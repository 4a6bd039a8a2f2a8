/*
 * A diagnosis of the open encounter: told apart from the others by its unique ID, and whether the
 * screens show it. One picked to add (added) carries its diagnosis ID as its unique ID.
 */
package com.brivitra.model.clinical.diagnosis;

public class EncounterDiagnosis extends Diagnosis {
    private String uniqueID;
    private boolean showDx;

    /**
     * A diagnosis picked to add to the encounter: it has no encounter ID yet, so the diagnosis's own
     * ID tells it apart, and it shows with the order it was picked for.
     */
    public static EncounterDiagnosis added(AbstractDiagnosis diagnosis) {
        EncounterDiagnosis added = new EncounterDiagnosis();
        added.setDiagnosisID(diagnosis.getDiagnosisID());
        added.setName(diagnosis.getName());
        added.setCode(diagnosis.getCode());
        added.setCodeSet(diagnosis.getCodeSet());
        added.setDxCalculatorRequirement(DxCalculatorRequirement.NotRequired);
        added.uniqueID = diagnosis.getDiagnosisID();
        added.showDx = true;
        return added;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public boolean getShowDx() {
        return showDx;
    }
}
