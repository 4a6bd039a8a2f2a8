/*
 * What an alert (ALT) filed with the server is about: a missing scan, a wrong dose, an
 * administration outside its schedule or order, a wrong patient scanned, and the others.
 */
package com.brivitra.clinical.model.mar;

public enum AlertType {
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
    AdminOnCompleted
}
