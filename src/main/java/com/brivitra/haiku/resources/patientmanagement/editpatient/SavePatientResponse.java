/*
 * Data contract answering a save with the patient's name and IDs, or an error message and
 * ErrorType. ErrorType is a nullable Integer, so null is distinct from 0, which
 * SavePatientErrorType uses for Required.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.serialization.SerializationVersion;

@DataContract(name = "Epic.Mobile.Demographics.SavePatient.Response")
@SerializationVersion(1)
final class SavePatientResponse
{
    public String PatientName;
    public String PatientID;
    public String EncounterDAT;
    public Integer ErrorType;
    public String ErrorMessage;
    public String Token;
    public String Step;
}
