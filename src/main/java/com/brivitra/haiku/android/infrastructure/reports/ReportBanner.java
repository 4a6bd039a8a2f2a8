/*
 * What a report banner (ReportBannerView) shows for one report: the report's type, and the text
 * and subtext to display.
 */
package com.brivitra.haiku.android.infrastructure.reports;

import com.brivitra.haiku.resources.solberen.reports.ReportType;

import java.io.Serializable;

public class ReportBanner implements Serializable {
    private ReportType reportType;
    private String displayText;
    private String displaySubtext;

    public ReportType getReportType() {
        return reportType;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getDisplaySubtext() {
        return displaySubtext;
    }
}
