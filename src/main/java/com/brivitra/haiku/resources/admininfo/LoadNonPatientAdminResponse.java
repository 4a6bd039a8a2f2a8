/*
 * Response payload for a non-patient admin load, carrying the loaded NonPatientAdmin record, an
 * error message and a read-only flag.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Mobile.HomeHealth.AdminTask.LoadNonPatientAdmin.Response")
@ContractVersion(1)
final class LoadNonPatientAdminResponse
{
    @SuppressWarnings({"unused", "WeakerAccess"}) public String ErrorMessage;
    public NonPatientAdmin NonPatientAdmin;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false.
     */
    @SuppressWarnings({"unused", "WeakerAccess"}) public Boolean ReadOnly;
}
