/*
 * Data contract asking for demographics form settings, keyed only by the patient ID string.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.serialization.SerializationVersion;

@DataContract(name = "Epic.Mobile.Demographics.LoadDemographicsSettings.Request")
@SerializationVersion(1)
final class LoadDemographicsSettingsRequest
{
    public String PatientID;
}
