/*
 * What an alert (ALT) filed with the server is about: a missing scan, a wrong dose, an
 * administration outside its schedule or order, a wrong patient scanned, and the others.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.util.ValueHolder;

import app.donation.model.ScanEvent;

public enum AlertType implements ValueHolder<Integer> {
    Unknown,
    MedicationNotScanned,
    PatientNotScanned,
    WrongPatientScanned,
    SpecimenNotScanned,
    PhlebotomyPatientNotScanned,
    DeviceNotScanned,
    OffSchedule,
    WrongDose,
    CumulativeDose,
    MultipleScansRequired,
    SubsequentInfusionScan,
    ScannedConcentrationDifferent,
    RejectedCNRWarning,
    ManualEdits,
    AdminPartialPackage,
    AdminOnDiscontinued,
    AdminOnCompleted,
    // blood (MAR 2): what a blood unit scan reported that the nurse answered
    BloodUnitWithoutProductInfo,
    BloodUnitNoMatch,
    BloodUnitNearMiss,
    BloodProductExpired;

    /**
     * The number the worklist files with an ALT: the declaration order.
     */
    @Override
    public Integer getValue() {
        return ordinal();
    }

    // --- blood (MAR 2)

    /**
     * @return the alert filed for what a blood unit scan reported: the patient or the product not
     *         scanned are the MAR's own, the rest are the blood ones.
     */
    public static AlertType fromBloodAlertType(ScanEvent event) {
        if (event == null) {
            return Unknown;
        }
        switch (event) {
            case PatientNotScanned: return PatientNotScanned;
            case ProductNotScanned: return MedicationNotScanned;
            case MatchingWithoutProductInfo: return BloodUnitWithoutProductInfo;
            case NoMatch: return BloodUnitNoMatch;
            case NonMatchingNearMiss: return BloodUnitNearMiss;
            case ProductExpired: return BloodProductExpired;
            default: return Unknown;
        }
    }
}
