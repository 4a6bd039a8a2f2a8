/*
 * Receives the outcome of a printer selection: either a chosen printer, or notice that selection
 * ended without one, with a flag telling a cancel from a pause.
 */
package com.brivitra.rover.printerselection;

public interface PrinterSelectionListener {

    /**
     * Called when a printer has been selected
     * @param printer Selected printer data
     */
    void onPrinterSelected(LabRecord printer);

    /**
     * Called when the printer selection fragment has closed itself
     * @param isDismissed False if the printer selection was canceled. True if the selection stopped
     *                    because the fragment was paused before a printer was selected.
     */
    void onSelectionStopped(boolean isDismissed);
}
