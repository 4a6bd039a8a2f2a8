/*
 * Web API counterpart of OrderingReportHTMLCommand, used under the WEB_API_REPORT_SERVICE
 * capability. The order's identifiers go into a GetReportWebAPI$Request, and the reply is mapped
 * by WebApiReportHTMLResponseMapper.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import app.haiku.core.communication.annotations.Capability;
import app.haiku.core.communication.command.HaikuCommand;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.solberen.reports.OrderingTypeReportIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;

@IdentifierType({OrderingTypeReportIdentifier.class})
@Capability(HaikuCapability.WEB_API_REPORT_SERVICE)
public class OrderingWebApiReportHTMLCommand extends HaikuCommand<OrderingTypeReportIdentifier, ReportHTMLEntity> {

    @Override
    public Task<ReportHTMLEntity> get(OrderingTypeReportIdentifier id) {
        // The encounter and its patient identifier must be non-null. Null leaf strings are sent as
        // empty strings.
        EncounterIdentifier ei = id.EncounterIdentifier;
        String patientID = ei.PatientIdentifier.PatientID;
        String encounterDAT = ei.EncounterDAT;

        GetReportWebAPI$Request request = new GetReportWebAPI$Request();
        // The order ID becomes TargetID and the encounter DAT becomes TargetDAT. No department is
        // sent because the web API request has no field for it.
        request.TargetID = id.OrderID != null ? id.OrderID : "";
        request.PatientID = patientID != null ? patientID : "";
        request.TargetDAT = encounterDAT != null ? encounterDAT : "";
        // The report type is fixed at Ordering (20) here, not taken from an overridable method.
        request.ReportType = ReportType.Ordering.getValue();
        request.ReportID = id.ReportID != null ? id.ReportID : "";
        
        // A new mapper is created for each call. The mapper keeps no state, so this behaves the
        // same as using its INSTANCE.
        return getClient().callWebApi("Epic.Mobile.SolbeRen.GetReportHTML", request, GetReportWebAPI$Response.class)
                .continueWith(new WebApiReportHTMLResponseMapper());
    }
}
