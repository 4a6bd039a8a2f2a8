/*
 * Loads a Care Everywhere document's HTML for a CareEverywhereReportIdentifier through the
 * GetCESummaryEC service (request: patient, document DAT and ID, user); the reply's HTML becomes
 * the report, with its command buttons on and refresh supported.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import app.haiku.core.communication.annotations.Capability;
import app.haiku.core.communication.command.HaikuCommand;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.solberen.reports.CareEverywhereReportIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

/**
 * The annotation names CareEverywhereReportIdentifier as the identifier type this command handles,
 * matching the first type argument of HaikuCommand.
 */
@IdentifierType({CareEverywhereReportIdentifier.class})
@Capability(HaikuCapability.BASE_2012)
public class CareEverywhereReportCommand extends HaikuCommand<CareEverywhereReportIdentifier, ReportHTMLEntity> {

    // get builds the service request from the identifier, starts the call, and maps the reply in a
    // continuation, so the returned Task gives the entity only once the reply has arrived.
    @Override
    public Task<ReportHTMLEntity> get(CareEverywhereReportIdentifier id) {
        GetCESummaryECRequest request = new GetCESummaryECRequest();
        // The patient ID is read through id.PatientIdentifier, so a null PatientIdentifier throws
        // a NullPointerException here, before any call is made.
        request.PatientID = id.PatientIdentifier.PatientID;
        request.ReportDAT = id.DocumentDAT;
        request.ReportID = id.DocumentID;
        request.UserID = id.UserID;
        // The third argument is the class the service's reply is read into; that reply is the
        // value continueWith hands to apply.
        return getClient().callService("urn:epicsystems-com:EpicOnHand.2011-04.Services.SolbeRen.GetCESummaryEC", request, GetCESummaryECResponse.class)
                .continueWith(new Function<GetCESummaryECResponse, ReportHTMLEntity>() {
                    @Override
                    public ReportHTMLEntity apply(GetCESummaryECResponse response) {
                        // Each reply gets a new entity, and any field left unset keeps the Java
                        // default, so DisableEpicCommandButtons stays false.
                        ReportHTMLEntity entity = new ReportHTMLEntity();
                        entity.HtmlData = response.HtmlData;
                        entity.SupportsRefresh = true;
                        return entity;
                    }
                });
    }
}
