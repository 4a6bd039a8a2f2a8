/*
 * Request payload for loading visit admin info. It identifies the visit by the patient ID and the
 * PatientDAT string.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Mobile.HomeHealth.AdminInfo.LoadVisitAdminInfo.Request")
@ContractVersion(1)
final class LoadVisitAdminRequest
{
    @SuppressWarnings({"unused", "WeakerAccess"})
    public String PatientDAT;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public String PatientID;
}
