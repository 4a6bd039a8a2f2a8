/*
 * Opens one patient encounter for the user on the server (OpenPatientIdentifier): sends the
 * patient, encounter, department, case, the file token and step of a workflow that continues, the
 * answer to a prompt, whether to lock the record and where it was opened from, and gives the
 * open-patient context (patient and encounter) the server returns.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.infrastructure.patientcontext.PromptSelection;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientEntity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientIdentifier;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;

@IdentifierType({OpenPatientIdentifier.class})
public class OpenPatientCommand extends HaikuCommand<OpenPatientIdentifier, OpenPatientEntity> {

    public static final String COMMAND_NAME = "Epic.Mobile.Core.OpenPatient";

    @Override
    public Task<OpenPatientEntity> get(OpenPatientIdentifier id) {
        Request request = new Request();
        request.PatientID = id.Encounter.PatientIdentifier.PatientID;
        request.EncounterDAT = id.Encounter.EncounterDAT;
        request.DepartmentID = id.DepartmentID;
        request.CaseID = id.CaseID;
        request.FileToken = id.FileToken;
        request.CurrentStep = id.CurrentStep;
        request.PromptSelection = id.PromptSelection;
        request.AcquireLock = id.AcquireLock;
        request.Source = id.Source;
        return getClient().callWebApi(COMMAND_NAME, request, OpenPatientEntity.class);
    }

    public static final class Request {
        public String PatientID;
        public String EncounterDAT;
        public String DepartmentID;
        public String CaseID;
        public String FileToken;
        public String CurrentStep;
        public PromptSelection PromptSelection;
        public boolean AcquireLock;
        public OpenPatientSource Source;
    }
}
