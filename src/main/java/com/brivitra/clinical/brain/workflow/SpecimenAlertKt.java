/*
 * Maps a specimen scan's error type to the alert severity shown for it. The public getter simply
 * delegates to the private resolver.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.worklist.SpecErrorType;
import com.brivitra.clinical.model.worklist.SpecimenScan;

public final class SpecimenAlertKt {
    public static final AlertSeverity getSpecimenAlertSeverity(SpecimenScan specimenScan) {
        return resolveSpecimenAlertSeverity(specimenScan);
    }

    private static final AlertSeverity resolveSpecimenAlertSeverity(SpecimenScan specimenScan) {
        // A null scan would fail here when getErrorType is called. A null error type, or any kind
        // not named below, falls through to NotSpecified.
        SpecErrorType errorType = specimenScan.getErrorType();
        if (errorType != null) {
            switch (errorType) {
                // Both critical kinds give the same severity.
                case CriticalAndContinue:
                case CriticalError:
                    return AlertSeverity.Critical;
                case WarningError:
                    return AlertSeverity.Important;
                default:
                    break;
            }
        }
        return AlertSeverity.NotSpecified;
    }
}
