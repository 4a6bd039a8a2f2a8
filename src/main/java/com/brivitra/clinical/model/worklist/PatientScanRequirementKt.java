/*
 * When the specimen collection asks for the patient's wristband: never for a task that needs no
 * scan; for one that needs it Always, each time; for one that needs it once (Yes), only while the
 * patient has not been scanned (or the scan overridden). A deferred scan is asked for when saving
 * instead of when opening, and so is a scan the task wants at the end; a scan already passed in
 * this save is not asked for again.
 */
package com.brivitra.clinical.model.worklist;

import com.brivitra.haiku.android.solberen.PatientScanManager;

public final class PatientScanRequirementKt {
    private PatientScanRequirementKt() {
    }

    private static boolean needsScan(PatientScanManager manager, PatientScanRequirement requirement) {
        if (requirement == null || requirement == PatientScanRequirement.No) {
            return false;
        }
        boolean scanned = manager != null && (manager.getLastScanMatchedPatient() || manager.getLastScanWasOverridden());
        return requirement == PatientScanRequirement.Always || !scanned;
    }

    public static boolean shouldPromptForPatientScanOnOpeningTask(PatientScanManager manager, PatientScanRequirement requirement, boolean deferScan) {
        return !deferScan && needsScan(manager, requirement);
    }

    public static boolean shouldPromptForPatientScanOnMarkingSpecimenAsCollected(PatientScanManager manager, PatientScanRequirement requirement) {
        return needsScan(manager, requirement);
    }

    public static boolean shouldPromptForPatientScanOnSavingTask(PatientScanManager manager, PatientScanRequirement requirement, boolean deferScan, boolean scanAtEnd, boolean scanSatisfied) {
        return !scanSatisfied && (deferScan || scanAtEnd) && needsScan(manager, requirement);
    }
}
