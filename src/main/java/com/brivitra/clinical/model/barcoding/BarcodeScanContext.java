/*
 * Where a barcode is scanned: the workflow a BarcodeMatcher matches for. It decides which sessions
 * can be read-only and whether a wrong-patient scan files an alert.
 */
package com.brivitra.clinical.model.barcoding;

public enum BarcodeScanContext {
    MAR,
    Flowsheet,
    Brain,
    PatientWorkList,
    MultiStepCollection
}
