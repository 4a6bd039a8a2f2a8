/*
 * Holds one visit's admin record. It covers visit and driving start and end times as strings,
 * calculated, entered and tracked mileage, comments, an override reason with its comment, pre/post
 * time and an admin ID.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Clinical.HomeHealth.AdminInfo.VisitAdmin")
@ContractVersion(1)
final class VisitAdmin
{
    public String HomeCareAdminID;
    public String VisitEndTime;
    public String VisitStartTime;
    /**
     * The mileage values are boxed Doubles, so each may be null, which is distinct from a reading
     * of zero.
     */
    public Double CalculatedMileage;
    public String Comments;
    public String DrivingEndTime;
    public String DrivingStartTime;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public Double Mileage;
    public GenericCategory MileageOverrideReason;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public String OverrideComment;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public Integer PrePostTime;
    public Double TrackedMileage;
}
