/*
 * The admin time fields a visit record and a non-patient activity share: driving and visit start
 * and end times (seconds-of-day strings), entered, calculated and tracked mileage, the mileage
 * override reason with its comment, pre/post time in minutes and comments.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.switchboard.Entity;

public class AdminInfoSharedEntity extends Entity
{
    public String drivingStartTime;
    public String drivingEndTime;
    public String visitStartTime;
    public String visitEndTime;
    public Double mileage;
    public Double calculatedMileage;
    public Double trackedMileage;
    public GenericCategoryEntity mileageOverrideReason;
    public String overrideComment;
    public Integer prePostTime;
    public String comments;
}
