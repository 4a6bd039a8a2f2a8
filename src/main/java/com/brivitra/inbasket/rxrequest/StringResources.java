/*
 * The refill request screens' report actions: a message's links open the patient's reports (the
 * medication reconciliation report, a report of a type) or the ordering report, and close them.
 */
package com.brivitra.inbasket.rxrequest;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.solberen.reports.ReportType;

public final class StringResources {
    private StringResources() {
    }

    public interface ReportListener {
        void closeReport();

        void openPatientReport(Patient patient, String encounterCSN);

        void openPatientReportOfType(Patient patient, String encounterCSN, ReportType reportType);

        void openOrderingReport(String orderingContextOrganizerIEN, String ctsRoleIEN);
    }
}
