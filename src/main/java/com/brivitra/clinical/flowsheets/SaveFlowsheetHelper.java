/*
 * Builds a flowsheet save request from the session's selected columns and the current patient and
 * encounter, sends it as a server command, and turns the reply into a SaveFlowsheetEntity.
 * startSave overrides the base class hook and gathers everything from getSession() and
 * getPatientContext(), then starts the command with this object as its event target.
 * processSaveDataResponse carries the same service name string as the command built in startSave,
 * so the two strings must be kept identical. Errors go to onCommunicationError and successes go to
 * onResponseReceived; both are inherited from the base class.
 */
package com.brivitra.clinical.flowsheets;

import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.services.SaveData;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetEntity;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import java.util.HashMap;
import java.util.List;

public class SaveFlowsheetHelper extends FlowsheetsDataSaverFragment {

    /**
     * On error, no entity is built. Otherwise the lock error, ldaDescription and converted
     * messages are copied into a fresh entity and handed on in a single call.
     */
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets.SaveFlowsheetData")
    private void processSaveDataResponse(Command<SaveData.Request, SaveData.Response> command) {
        if (command.hasError()) {
            onCommunicationError();
        } else {
            SaveFlowsheetEntity ent = new SaveFlowsheetEntity();
            ent.ldaDescription = command.getResponse().getLdaDescription();
            ent.lockError = command.getResponse().getLockErr();
            ent.saveDataMessageEntities = SaveData.Response.getMessageEntities(command.getResponse().getMessages());
            onResponseReceived(ent);
        }
    }

    @Override
    protected void startSave(List<String> columnsToWrite, FlowsheetsEntity.SaveAction action) {

        /**
         * Convert the columns to write for the save request
         */
        HashMap<String, Column> columns = new HashMap<>();
        // The map is keyed by column key, so a key listed twice in columnsToWrite ends up as one
        // entry, with the later conversion replacing the earlier.
        for (String key : columnsToWrite) {
            columns.put(key, Column.convertFromEntity(getSession().getColumn(key)));
        }
        // Both casts require getPatientContext() to return a PatientContext; any other type fails
        // here with ClassCastException before the request is built.
        Patient patient = ((PatientContext) getPatientContext()).getPatient();
        Encounter encounter = ((PatientContext)getPatientContext()).getEncounter();
        SaveData.Request req = new SaveData.Request();
        req.setEmpInternalID(getSession().getFsSettings().empInternalID);
        req.setEptID(patient.getID());
        req.setEptDAT(encounter.getDAT());
        req.setFltID(getSession().getSelectedIdentifier().getID());
        // Only the FileColumn action sends isFile as true; every other SaveAction value sends
        // false.
        req.setIsFile((action == FlowsheetsEntity.SaveAction.FileColumn) ? true : false);
        req.setColumns(columns);

        Command<SaveData.Request, SaveData.Response> cmd = new LegacyServerCommand<>(getEpicConnection(), "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets.SaveFlowsheetData", SaveData.Request.class, SaveData.Response.class);
        cmd.setRequest(req);
        cmd.setOptions(ConnectionOption.SuppressConnectionErrors);
        ServiceRequestTracker.track(cmd).tag("FSSaveDataRequest");
        // The call returns once execution has begun, so startSave itself never sees the response.
        cmd.beginExecuteWithEvents(this);
    }

}
