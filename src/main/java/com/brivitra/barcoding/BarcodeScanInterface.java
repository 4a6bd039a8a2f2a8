/*
 * Receives scanned barcodes.
 */
package com.brivitra.barcoding;

public interface BarcodeScanInterface {
    void barcodeReceived(String barcode);
}
