/*
 * Holds one non-patient admin entry. It covers activity and driving start and end times as
 * strings, the activity type, comments, mileage and tracked mileage, an override reason with its
 * comment, pre/post time and a pending flag.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Clinical.HomeHealth.AdminInfo.NonPatientAdmin")
@ContractVersion(1)
final class NonPatientAdmin
{
    /**
     * Every member here is a reference type, including the boxed Double, Integer and Boolean, so
     * each may be null. A null is distinct from zero or false.
     */
    @SuppressWarnings({"unused", "WeakerAccess"}) public String  ActivityEndTime;
    @SuppressWarnings({"unused", "WeakerAccess"}) public String  ActivityStartTime;
    @SuppressWarnings({"unused", "WeakerAccess"}) public GenericCategory ActivityType;
    @SuppressWarnings({"unused", "WeakerAccess"}) public Boolean AdminIsPending;
    @SuppressWarnings({"unused", "WeakerAccess"}) public String  Comments;
    @SuppressWarnings({"unused", "WeakerAccess"}) public String  DrivingEndTime;
    @SuppressWarnings({"unused", "WeakerAccess"}) public String  DrivingStartTime;
    @SuppressWarnings({"unused", "WeakerAccess"}) public Double  Mileage;
    @SuppressWarnings({"unused", "WeakerAccess"}) public GenericCategory MileageOverrideReason;
    @SuppressWarnings({"unused", "WeakerAccess"}) public String  OverrideComment;
    @SuppressWarnings({"unused", "WeakerAccess"}) public Integer PrePostTime;
    @SuppressWarnings({"unused", "WeakerAccess"}) public Double  TrackedMileage;
}
