/*
 * Callback for a report banner's button, receiving the bound report type.
 */
package com.brivitra.haiku.android.infrastructure.reports;

import com.brivitra.haiku.resources.solberen.reports.ReportType;

public interface OnViewReportListener {

    void onViewReport(ReportType reportType);
}
