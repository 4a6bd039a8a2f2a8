/*
 * The outcome a barcode match reports to its caller: the server matched the barcode to a result
 * type, or it gave none.
 */
package com.brivitra.clinical.model.barcoding;

public enum BarcodeScanningDelegateReturnCode {
    Success,
    Fail
}
