/*
 * Classifies a scan outcome into nineteen integer-coded results from 0 to 18, returned by
 * getValue. Three predicates group the four patient results for callers.
 */
package com.brivitra.clinical.model;

import com.brivitra.util.ValueHolder;

public enum ScanResultType implements ValueHolder<Integer> {
    None(0),
    UserValid(1),
    UserInvalid(2),
    UserMismatch(3),
    OrdersNone(4),
    OrdersValid(5),
    OrdersMultiple(6),
    PatientValid(7),
    PatientInvalid(8),
    PatientMismatch(9),
    PatientDATMismatch(10),
    BloodUnit(11),
    Ambiguous(12),
    Device(13),
    Specimen(14),
    OrdersValidAmbiguous(15),
    OrdersMultipleAmbiguous(16),
    BloodNone(17),
    Printer(18);

    private final int _value;

    ScanResultType(int scanResultType) {
        _value = scanResultType;
    }

    /**
     * True only for PatientValid; PatientDATMismatch passes the patient ID check below but fails
     * this one.
     */
    public boolean impliesValidEncounterScan() {
        switch (this) {
            case PatientValid:
                return true;

            default:
                return false;
        }
    }

    /**
     * True for PatientValid and PatientDATMismatch. The listed PatientInvalid and PatientMismatch
     * cases fall through to default and return false, like every non-patient type.
     */
    public boolean impliesValidPatientIDScan() {
        switch (this) {
            case PatientValid:
            case PatientDATMismatch:
                return true;
            case PatientInvalid:
            case PatientMismatch:
            default:
                return false;
        }
    }

    /**
     * True for all four patient values, so any type for which impliesValidPatientIDScan holds also
     * satisfies this.
     */
    public boolean isPatientScanType() {
        switch (this) {
            case PatientValid:
            case PatientInvalid:
            case PatientMismatch:
            case PatientDATMismatch:
                return true;
            default:
                return false;
        }
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
