/*
 * A report's data as a report screen receives it: the raw HTML the server rendered, which
 * ReportHtmlFormatter rewrites for display.
 */
package com.brivitra.haiku.android.infrastructure.command;

import java.io.Serializable;

public class ReportData implements Serializable {
    private String rawHtmlData;

    public String getRawHtmlData() {
        return rawHtmlData;
    }
}
