/*
 * Thrown by PatientScanManager.applyStateFrom when the patient matches but the other manager's
 * encounter differs from this manager's non-empty encounter.
 */
package com.brivitra.haiku.android.solberen;

public class ScanStateException extends Exception {

    public ScanStateException(String encounterDAT, String otherEncounterDAT) {
        super("Scan state of encounter " + otherEncounterDAT + " cannot apply to encounter " + encounterDAT);
    }
}
