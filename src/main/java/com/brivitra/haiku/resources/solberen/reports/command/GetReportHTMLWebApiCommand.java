/*
 * Web API version of GetReportHTMLCommand, used under the WEB_API_REPORT_SERVICE capability. The
 * same identifier fields go into a GetReportWebAPI$Request, with the item key as TargetID and the
 * encounter DAT as TargetDAT. The reply is mapped by WebApiReportHTMLResponseMapper.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import app.haiku.core.communication.annotations.Capability;
import app.haiku.core.communication.command.HaikuCommand;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;

@IdentifierType({GetReportHTMLIdentifier.class})
@Capability(HaikuCapability.WEB_API_REPORT_SERVICE)
public class GetReportHTMLWebApiCommand extends HaikuCommand<GetReportHTMLIdentifier, ReportHTMLEntity> {

    @Override
    public Task<ReportHTMLEntity> get(GetReportHTMLIdentifier id) {
        EncounterIdentifier ei = id.EncounterIdentifier;
        String patientID = ei.PatientIdentifier.PatientID;
        String encounterDAT = ei.EncounterDAT;

        // Unlike the service path, neither department nor request type is sent. One web API
        // endpoint serves both type requests and specific report requests.
        GetReportWebAPI$Request request = new GetReportWebAPI$Request();
        request.TargetID = id.ItemKeyID != null ? id.ItemKeyID : "";
        request.TargetDAT = encounterDAT != null ? encounterDAT : "";
        request.PatientID = patientID != null ? patientID : "";
        request.ReportType = id.ReportType;
        request.ReportID = id.ReportID != null ? id.ReportID : "";
        
        return getClient().callWebApi("Epic.Mobile.SolbeRen.GetReportHTML", request, GetReportWebAPI$Response.class)
                .continueWith(WebApiReportHTMLResponseMapper.INSTANCE);
    }
}
