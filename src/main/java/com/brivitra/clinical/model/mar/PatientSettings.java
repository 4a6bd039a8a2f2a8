/*
 * The patient's MAR settings as the MAR load gives them.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class PatientSettings implements Serializable {
    private boolean _requirePatientScanLast;

    /**
     * @return whether the patient is scanned after the medications rather than first.
     */
    public boolean getRequirePatientScanLast() {
        return _requirePatientScanLast;
    }
}
