/*
 * What a scanned barcode is matched against: the patient only, or everything (medications and the
 * patient).
 */
package com.brivitra.clinical.model.barcoding;

public enum BarcodeMatchingType {
    Patient,
    ALL
}
