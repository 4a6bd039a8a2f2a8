/*
 * Fetches report HTML for a GetReportHTMLIdentifier under the BASE_2012 capability. get copies the
 * identifier's item key, department, patient, encounter DAT and report ID into a
 * GetReportHTMLRequest and picks a service URN from the identifier's request type. It then calls
 * that service asynchronously and maps the reply to a ReportHTMLEntity.
 * ReportHTMLCommandPostProcessor is registered for the same identifier type.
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
@Capability(HaikuCapability.BASE_2012)
public class GetReportHTMLCommand extends HaikuCommand<GetReportHTMLIdentifier, ReportHTMLEntity> {

    @Override
    public Task<ReportHTMLEntity> get(GetReportHTMLIdentifier id) {
        // The encounter and its patient identifier must be non-null, while null leaf strings are
        // sent as empty strings.
        EncounterIdentifier ei = id.EncounterIdentifier;
        String patientID = ei.PatientIdentifier.PatientID;
        String encounterDAT = ei.EncounterDAT;

        GetReportHTMLRequest request = new GetReportHTMLRequest();
        request.ItemKeyID = id.ItemKeyID != null ? id.ItemKeyID : "";
        request.DepartmentID = id.DepartmentID != null ? id.DepartmentID : "";
        request.PatientID = patientID != null ? patientID : "";
        request.EncounterDAT = encounterDAT != null ? encounterDAT : "";
        request.ReportType = id.ReportType;
        request.ReportID = id.ReportID != null ? id.ReportID : "";
        String service;
        // Type requests, built by forReportTypeRequest with an empty report ID, go to the 2010-01
        // service. Specific report requests go to the 2011-04 service. A null TypeOfRequest throws
        // NullPointerException at the switch, but the factories always set it.
        switch (id.TypeOfRequest) {
            case TypeRequest:
                    service = "urn:epicsystems-com:EpicOnHand.2010-01.Services.SolbeRen.GetReportHTML";
                break;
            case SpecificReportRequest:
                    service = "urn:epicsystems-com:EpicOnHand.2011-04.Services.SolbeRen.GetReportHTML";
                break;
            // Any RequestType constant added later needs its own case here; otherwise every
            // request of that type throws IllegalArgumentException.
            default:
                    throw new IllegalArgumentException("Unknown type of request for "+ReportRequestTypeMarker.class.getSimpleName());
        }
        return getClient().callService(service, request, GetReportHTMLResponse.class)
                .continueWith(ReportHTMLResponseMapper.INSTANCE);
    }
}
