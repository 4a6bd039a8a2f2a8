/*
 * Flags which admin fields were changed, one boolean per field. Every flag starts false, so a
 * fresh instance marks nothing as changed. The same flag set is sent with both visit admin and
 * non-patient admin save requests.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Clinical.HomeHealth.AdminInfo.DirtyFields")
@ContractVersion(1)
final class DirtyFields
{
    public boolean ActivityType;
    public boolean CalculatedMileage;
    public boolean Comments;
    public boolean DrivingEndTime;
    public boolean DrivingStartTime;
    public boolean Mileage;
    public boolean MileageOverrideReason;
    public boolean OverrideComment;
    public boolean PrePostTime;
    public boolean TrackedMileage;
    public boolean TypeOfService;
    public boolean VisitEndTime;
    public boolean VisitStartTime;
}
