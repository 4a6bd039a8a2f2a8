/*
 * Request payload for loading non-patient admin data. It identifies the entry by employee ID, a
 * unique ID and a date.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

import java.util.Date;

@DataContract(name = "Epic.Mobile.HomeHealth.AdminTask.LoadNonPatientAdmin.Request")
@ContractVersion(1)
final class LoadNonPatientAdminRequest
{
    @SuppressWarnings({"unused", "WeakerAccess"})
    public Date Date;
    public String EmpId;
    public String UniqueId;
}
