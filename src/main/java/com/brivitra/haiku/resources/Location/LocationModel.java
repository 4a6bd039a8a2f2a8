/*
 * Carries one recorded location reading: accuracy, latitude and longitude as strings, and the time
 * of the reading as a Date.
 */
package com.brivitra.haiku.resources.Location;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

import java.util.Date;

@DataContract(name = "Epic.Mobile.HomeHealth.Location")
@ContractVersion(1)
final class LocationModel
{
    public String Accuracy;
    public Date   Instant;
    public String Latitude;
    public String Longitude;
}
