/*
 * Request payload for saving visit admin info. It sends the same PatientID and PatientDAT pair
 * used to load it, the chosen type of service, the VisitAdmin record, and DirtyFields flags naming
 * the changed fields.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Mobile.HomeHealth.AdminInfo.SaveVisitAdminInfo.Request")
@ContractVersion(1)
final class SaveVisitAdminRequest
{
    @SuppressWarnings({"unused", "WeakerAccess"}) public String PatientDAT;
    @SuppressWarnings({"unused", "WeakerAccess"}) public String PatientID;
    @SuppressWarnings({"unused", "WeakerAccess"}) public GenericCategory TypeOfService;
    @SuppressWarnings({"unused", "WeakerAccess"}) public VisitAdmin VisitAdmin;
    @SuppressWarnings({"unused", "WeakerAccess"}) public DirtyFields DirtyFields;
}
