/*
 * Describes a postal address by its categorized demographics type, its display form and its stored
 * form.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Clinical.HomeHealth.Demographics.Address")
@ContractVersion(1)
final class Address
{
    @SuppressWarnings({"unused", "WeakerAccess"})
    public CategoryValueNumberAndTitle DemographicsType;
    public String FullDisplay;
    public String StoredAddress;
}
