/*
 * Which fields of a visit admin record the user changed since it was loaded, one flag a field; the
 * save sends them with the record so the server files only those.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.switchboard.Entity;

public class DirtyFieldsEntity extends Entity
{
    public boolean activityType;
    public boolean comments;
    public boolean drivingEndTime;
    public boolean drivingStartTime;
    public boolean mileage;
    public boolean mileageOverrideReason;
    public boolean overrideComment;
    public boolean prePostTime;
    public boolean trackedMileage;
    public boolean typeOfService;
    public boolean visitEndTime;
    public boolean visitStartTime;
}
