/*
 * Web API request body. The commands put the item key or order ID in TargetID and the encounter
 * DAT in TargetDAT.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import com.brivitra.communication.WebApiContracts;
import com.brivitra.util.Contracts;

@WebApiContracts.Name(name = "Epic.Mobile.SolbeRen.GetReportHTML.Request")
@Contracts.Version(1)
final class GetReportWebAPI$Request {

    public String TargetID;
    public String TargetDAT;
    public String PatientID;
    public int ReportType;
    public String ReportID;
    public String Context;

    GetReportWebAPI$Request() {
    }
}
