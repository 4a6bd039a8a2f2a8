/*
 * Receives a barcode step's outcome: accepted or dismissed.
 */
package com.brivitra.clinical.brain.workflow;

public interface BarcodeRouteListener {
    void onBarcodeAccepted();

    void onBarcodeDismissed();
}
