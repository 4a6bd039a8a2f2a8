/*
 * Response payload for saving location coordinates; it carries only an error message string.
 */
package com.brivitra.haiku.resources.Location;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Mobile.HomeHealth.Location.SaveCoordinates.Response")
@ContractVersion(1)
final class SaveLocationCoordinatesResponse
{
    @SuppressWarnings("unused")
    public String _errorMessage;
}
