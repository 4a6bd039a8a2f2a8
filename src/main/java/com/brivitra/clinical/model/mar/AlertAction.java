/*
 * What the user did with an alert: nothing yet, overrode it, cancelled what raised it, answered
 * it with a barcode scan, or used a partial package.
 */
package com.brivitra.clinical.model.mar;

public enum AlertAction {
    None,
    Override,
    CancelAlert,
    BarcodeScan,
    UsePartialPackage
}
