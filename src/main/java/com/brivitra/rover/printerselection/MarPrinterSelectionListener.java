/*
 * Adds to PrinterSelectionListener a way to supply the MARSession used for barcode matching.
 */
package com.brivitra.rover.printerselection;

import com.brivitra.clinical.model.mar.MARSession;

public interface MarPrinterSelectionListener extends PrinterSelectionListener {
    MARSession getMarSession();
}
