/*
 * Fetches ordering report HTML through the GetReportHTML service for clients with the BASE_2015
 * capability. get builds a GetReportHTMLRequest from an OrderingTypeReportIdentifier, calls the
 * service asynchronously and maps the reply to a ReportHTMLEntity with the shared
 * ReportHTMLResponseMapper. Subclasses can override getReportType to send another type with the
 * same request shape.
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
@Capability(HaikuCapability.BASE_2015)
public class OrderingReportHTMLCommand extends HaikuCommand<OrderingTypeReportIdentifier, ReportHTMLEntity> {

    @Override
    public Task<ReportHTMLEntity> get(OrderingTypeReportIdentifier id) {
        // The encounter and its patient identifier must be non-null; only the leaf strings below
        // are null-checked.
        EncounterIdentifier ei = id.EncounterIdentifier;
        String patientID = ei.PatientIdentifier.PatientID;
        String encounterDAT = ei.EncounterDAT;

        GetReportHTMLRequest request = new GetReportHTMLRequest();
        // The order ID fills the item key slot. Each null string becomes empty, so the request
        // never carries null.
        request.ItemKeyID = id.OrderID != null ? id.OrderID : "";
        request.PatientID = patientID != null ? patientID : "";
        request.EncounterDAT = encounterDAT != null ? encounterDAT : "";
        request.DepartmentID = id.DepartmentID != null ? id.DepartmentID : "";
        // Sends 20 (Ordering) unless a subclass overrides getReportType.
        request.ReportType = getReportType().getValue();
        request.ReportID = id.ReportID != null ? id.ReportID : "";

        // Always uses the 2011-04 service, the same one GetReportHTMLCommand picks for specific
        // report requests.
        return getClient().callService("urn:epicsystems-com:EpicOnHand.2011-04.Services.SolbeRen.GetReportHTML", request, GetReportHTMLResponse.class)
                .continueWith(ReportHTMLResponseMapper.INSTANCE);
    }
    
    protected ReportType getReportType(){
        return ReportType.Ordering;
    }
}
