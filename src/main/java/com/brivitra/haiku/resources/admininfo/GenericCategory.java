/*
 * Represents one category choice as three strings: an abbreviation, a title and a value.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Mobile.GenericCategoryEntity")
@ContractVersion(1)
final class GenericCategory
{
    public String Abbreviation;
    public String Title;
    public String Value;
}
