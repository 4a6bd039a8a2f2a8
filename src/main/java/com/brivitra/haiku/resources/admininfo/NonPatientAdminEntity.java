/*
 * One non-patient admin activity: its activity type, whether it is still pending and its shared
 * admin time fields.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.switchboard.Entity;

public class NonPatientAdminEntity extends Entity
{
    public GenericCategoryEntity activityType;
    public Boolean adminIsPending;
    public AdminInfoSharedEntity sharedFields;
}
