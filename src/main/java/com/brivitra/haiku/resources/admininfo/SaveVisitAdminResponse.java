/*
 * Response payload for a visit admin save; it carries only an error message string.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Mobile.HomeHealth.AdminInfo.SaveVisitAdminInfo.Response")
@ContractVersion(1)
final class SaveVisitAdminResponse
{
    public String ErrorMessage;
}
