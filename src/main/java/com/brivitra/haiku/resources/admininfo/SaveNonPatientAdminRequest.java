/*
 * Request payload for saving a NonPatientAdmin record. It carries DirtyFields flags naming the
 * changed fields, a unique ID, a date, and flags for creating a new entry and for forcing
 * overlapping times.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

import java.io.Serializable;
import java.util.Date;

@DataContract(name = "Epic.Mobile.HomeHealth.AdminTask.SaveNonPatientAdmin.Request")
@ContractVersion(1)
final class SaveNonPatientAdminRequest implements Serializable
{
    @SuppressWarnings({"unused", "WeakerAccess"}) public Date Date;

    /**
     * This and ForceOverlappingTimes are boxed Booleans, so either may be left null instead of
     * true or false.
     */
    @SuppressWarnings({"unused", "WeakerAccess"}) public Boolean CreatingAdmin;

    @SuppressWarnings({"unused", "WeakerAccess"}) public Boolean ForceOverlappingTimes;
    public NonPatientAdmin NonPatientAdmin;
    @SuppressWarnings({"unused", "WeakerAccess"}) public DirtyFields DirtyFields;
    public String UniqueID;
}
