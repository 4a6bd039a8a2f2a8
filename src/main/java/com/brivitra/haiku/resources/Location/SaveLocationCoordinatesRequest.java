/*
 * Request payload that sends a list of LocationModel readings for one patient, identified by
 * PatientID and PatientDAT, together with an admin UUID and a date.
 */
package com.brivitra.haiku.resources.Location;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

import java.util.Date;
import java.util.List;

@DataContract(name = "Epic.Mobile.HomeHealth.Location.SaveCoordinates.Request")
@ContractVersion(1)
final class SaveLocationCoordinatesRequest
{
    public String AdminUUID;
    public Date Date;
    public String PatientDAT;
    public String PatientID;
    public List<LocationModel> LocationArray;
}
