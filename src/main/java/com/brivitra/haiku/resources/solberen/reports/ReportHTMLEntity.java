/*
 * A report as the server renders it: its HTML, whether the page's command buttons are turned off,
 * and whether the screen showing it may be refreshed.
 */
package com.brivitra.haiku.resources.solberen.reports;

import com.brivitra.switchboard.Entity;

public class ReportHTMLEntity extends Entity {
    public String HtmlData;
    public boolean DisableEpicCommandButtons;
    public boolean SupportsRefresh;
}
