/*
 * Response payload for a non-patient admin save, carrying an error message and an array of warning
 * strings.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Mobile.HomeHealth.AdminTask.SaveNonPatientAdmin.Response")
@ContractVersion(1)
final class SaveNonPatientAdminResponse
{
    public String ErrorMessage;
    public String[] Warnings;
}
