/*
 * A non-patient admin time entry as the admin time screen shows and saves it: the admin record,
 * the changed fields of a save and whether overlapping times are to be accepted, and from the
 * server the error message, warnings and read-only flag.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.switchboard.Entity;

public class NonPatientAdminInfoEntity extends Entity
{
    public NonPatientAdminEntity nonPatientAdminEntity;
    public DirtyFieldsEntity dirtyFieldsEntity = new DirtyFieldsEntity();
    public boolean forceOverlappingTimes;
    public String errorMessage;
    public String[] warnings;
    public Boolean readOnly;
}
