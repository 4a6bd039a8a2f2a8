/*
 * Host contract for barcode scanning: supplies the scan context and receives each scanned
 * barcode's raw content.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.IMarHost;

public interface BarcodeScanHost extends IMarHost
{
    BarcodeScanContext getBarcodeScanContext();

    void onBarcodeScanned(String barcodeContent);
}
