/*
 * Which barcode the latest package scan of an admin was: none yet, the dispense-check label, or
 * another package barcode.
 */
package com.brivitra.clinical.model.mar;

public enum AdminScannedBarcode {
    NotScanned, DispenseCheckBarcode, Other
}
