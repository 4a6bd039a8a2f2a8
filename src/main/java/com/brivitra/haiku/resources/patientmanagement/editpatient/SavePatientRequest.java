/*
 * Data contract that sends edited demographics for a patient and encounter, along with Token and
 * Step strings that SavePatientResponse also carries.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.serialization.SerializationVersion;

@DataContract(name = "Epic.Mobile.Demographics.SavePatient.Request")
@SerializationVersion(1)
final class SavePatientRequest
{
    public String PatientID;
    public String EncounterDAT;
    public PatientDemographics PatientDemographics;
    public String Token;
    public String Step;
}
