/*
 * Fetches flowsheet settings and security for an encounter, department and employee with one
 * service request. The response goes through a mapper chosen by getResponseMapper, which is the
 * extension point subclasses override to change how the response becomes an entity.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import app.client.service.core.annotation.RequiresCapability;
import app.client.service.core.facade.BaseFacade;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsAndSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsAndSecurityIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

@IdentifierType(FlowsheetsSettingsAndSecurityIdentifier.class)
@RequiresCapability(HaikuCapability.BASE_2017)
public class FlowsheetsSettingsAndSecurityFacade extends BaseFacade<FlowsheetsSettingsAndSecurityIdentifier, FlowsheetsSettingsAndSecurityEntity> {

    @Override
    public Task<FlowsheetsSettingsAndSecurityEntity> get(FlowsheetsSettingsAndSecurityIdentifier identifier) {

        LoadFlowsheetsSettingsRequest requestModel = new LoadFlowsheetsSettingsRequest();
        requestModel.DepID = identifier.depID;
        requestModel.EmpID = identifier.empID;
        requestModel.EptDAT = identifier.encounterIdentifier.EncounterDAT;
        requestModel.EptID = identifier.encounterIdentifier.PatientIdentifier.PatientID;
        // IsOfflineSync is always the opposite of shouldConvertEnc, so the request never sets both
        // flags true or both false.
        requestModel.IsOfflineSync = !identifier.shouldConvertEnc;
        requestModel.ShouldConvertEnc = identifier.shouldConvertEnc;

        // Mapping happens in the continuation, so whatever getResponseMapper returns decides the
        // final entity, including its avatar support flags.
        return getRequester().request(
                "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets.GetFlowsheetsSettings",
                requestModel,
                LoadFlowsheetsSettingsResponse.class,
                "FSLoadFlowsheetsSettingsRequest")
                .continueWith(getResponseMapper());
    }

    /**
     * Maps the settings response to an entity. Subclasses may supply a mapper that
     * reports avatars as not supported.
     */
    protected Function<LoadFlowsheetsSettingsResponse, FlowsheetsSettingsAndSecurityEntity> getResponseMapper() {
        // The default mapper is a shared singleton, which works because the mapper holds no state
        // between calls.
        return FlowsheetsSettingsAndSecurityMapper.INSTANCE;
    }
}
