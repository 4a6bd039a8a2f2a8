/*
 * Thrown by PatientScanManager.applyStateFrom when the other manager tracks a different patient,
 * so its scan state cannot be taken over.
 */
package com.brivitra.haiku.android.solberen;

public class ScanManagerException extends Exception {

    public ScanManagerException(String patientID, String otherPatientID) {
        super("Scan state of patient " + otherPatientID + " cannot apply to patient " + patientID);
    }
}
