/*
 * A diagnosis of the open encounter: told apart from the others by its unique ID, and whether the
 * screens show it.
 */
package com.brivitra.model.clinical.diagnosis;

public class EncounterDiagnosis extends Diagnosis {
    private String uniqueID;
    private boolean showDx;

    public String getUniqueID() {
        return uniqueID;
    }

    public boolean getShowDx() {
        return showDx;
    }
}
