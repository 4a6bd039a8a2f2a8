/*
 * What an alert (ALT) filed with the server is about: a missing scan, a wrong dose, an
 * administration outside its schedule or order, a wrong patient scanned, and the others.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.util.ValueHolder;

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
    AdminOnCompleted;

    /**
     * The number the worklist files with an ALT: the declaration order.
     */
    @Override
    public Integer getValue() {
        return ordinal();
    }
}
