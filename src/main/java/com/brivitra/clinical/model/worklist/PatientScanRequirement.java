/*
 * Whether a patient scan is required for a specimen collection task.
 */
package com.brivitra.clinical.model.worklist;

public enum PatientScanRequirement {
    No,
    Yes,
    Always
}
