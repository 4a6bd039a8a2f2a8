/*
 * Empty marker interface. Its simple name appears in GetReportHTMLCommand's unknown-request error.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

public interface ReportRequestTypeMarker {
    // Marker only
}
