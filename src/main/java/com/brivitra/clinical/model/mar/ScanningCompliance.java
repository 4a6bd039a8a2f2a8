/*
 * Whether a value of a blood administration was scanned (Yes), entered without a scan (No) or
 * not asked for (NA), as filed with the admin.
 */
package com.brivitra.clinical.model.mar;

import app.donation.model.YesNoNA;

public enum ScanningCompliance {
    Yes,
    No,
    NA;

    /**
     * @return the compliance the blood details page recorded for a field; null when it recorded
     *         none (Void).
     */
    public static ScanningCompliance from(YesNoNA scanned) {
        if (scanned == null) {
            return null;
        }
        switch (scanned) {
            case Yes: return Yes;
            case No: return No;
            case NA: return NA;
            default: return null;
        }
    }
}
