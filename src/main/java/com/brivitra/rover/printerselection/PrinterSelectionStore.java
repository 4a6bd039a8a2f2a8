package com.brivitra.rover.printerselection;

import android.content.Context;

/** Where the chosen label printer is kept per environment and user (PrinterSelectionFragment2's preferences). */
public final class PrinterSelectionStore {
    private PrinterSelectionStore() {
    }

    public static void savePrinter(Context context, LabRecord printer, String environmentId, String userId) {
        PrinterSelectionFragment2.savePrinter(context, printer, environmentId, userId);
    }

    public static LabRecord loadPrinter(Context context, String environmentId) {
        return PrinterSelectionFragment2.loadSavedPrinter(context, environmentId);
    }
}
