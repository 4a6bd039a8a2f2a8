/*
 * IMarHost that also supplies the barcode scan context and shows or hides the admin prompt with
 * given defaults.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.IMarHost;

public interface BarcodeMarHost extends IMarHost {
    BarcodeScanContext getBarcodeScanContext();

    void showAdminPrompt(boolean show, AdminDefaults adminDefaults);
}
