/*
 * Web API response body. WebApiReportHTMLResponseMapper turns its single ReportHTML string into
 * HtmlData.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import com.brivitra.communication.WebApiContracts;
import com.brivitra.util.Contracts;

@WebApiContracts.Name(name = "Epic.Mobile.SolbeRen.GetReportHTML.Response")
@Contracts.Version(1)
final class GetReportWebAPI$Response {

    public String ReportHTML;

    GetReportWebAPI$Response() {
    }
}
