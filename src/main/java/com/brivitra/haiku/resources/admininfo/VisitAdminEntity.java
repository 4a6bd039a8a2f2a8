/*
 * One visit's admin record as the server sends it (times, mileage, comments, override reason and
 * pre/post time on the record itself) and sharedFields, the form the admin info screens edit.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.switchboard.Entity;

public class VisitAdminEntity extends Entity
{
    public String homeCareAdminID;
    public String visitStartTime;
    public String visitEndTime;
    public String drivingStartTime;
    public String drivingEndTime;
    public Double mileage;
    public Double calculatedMileage;
    public Double trackedMileage;
    public GenericCategoryEntity mileageOverrideReason;
    public String overrideComment;
    public Integer prePostTime;
    public String comments;
    public AdminInfoSharedEntity sharedFields;
}
