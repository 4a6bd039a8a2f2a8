/*
 * Shared stateless mapper that turns a GetReportHTMLResponse into a ReportHTMLEntity.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.switchboard.support.Function;

public class ReportHTMLResponseMapper implements Function<GetReportHTMLResponse, ReportHTMLEntity>  {

    public static final ReportHTMLResponseMapper INSTANCE = new ReportHTMLResponseMapper();
    
    @Override
    public ReportHTMLEntity apply(GetReportHTMLResponse response) {
        ReportHTMLEntity entity = new ReportHTMLEntity();
        entity.HtmlData = response.HtmlData;
        
        // The entity starts with command buttons enabled and refresh supported.
        // ReportHTMLCommandPostProcessor sets the opposite values for GetReportHTMLIdentifier
        // requests.
        entity.DisableEpicCommandButtons = false;
        entity.SupportsRefresh = true;
        return entity;
        
    }
}
