package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.List;

/**
 * Command used to retrieve suggested property values on the Avatar during placement of a lda
 */
@SerializableType(name="Epic.Mobile.Flowsheets.GenerateSuggestedLdaPropertyValues.Request")
@ContractVersion(1)
final class GenerateSuggestedLdaPropertiesRequest
{
    /* The EPT ID for the encounter */
    public String EptID;
    /* The ept DAT for the encounter */
    public String EptDAT;
    /* The ID for the LDA flowsheet row to be placed */
    public String LdaFloID;
    /* The ID of the position/velocity selected for the LDA */
    public String SelectedVelID;
    /* The IDs of all the velocity points at the same position */
    public List<String> AllVelIDsAtPosition;
}
