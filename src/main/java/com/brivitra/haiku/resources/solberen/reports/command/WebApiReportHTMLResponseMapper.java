/*
 * Shared stateless mapper that turns a web API report response into a ReportHTMLEntity.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.switchboard.support.Function;

public class WebApiReportHTMLResponseMapper implements Function<GetReportWebAPI$Response, ReportHTMLEntity>  {

    public static final WebApiReportHTMLResponseMapper INSTANCE = new WebApiReportHTMLResponseMapper();
    
    @Override
    public ReportHTMLEntity apply(GetReportWebAPI$Response input) {
        ReportHTMLEntity entity = new ReportHTMLEntity();
        entity.HtmlData = input.ReportHTML;
        
        // The same defaults as ReportHTMLResponseMapper, so both transports yield identical
        // entities before any post-processing.
        entity.DisableEpicCommandButtons = false;
        entity.SupportsRefresh = true;
        return entity;
    }
}
