/*
 * Which admin time fields the organization requires, for patient encounters and for non-patient
 * activities, and whether start must come before end and admin times may overlap.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.switchboard.Entity;

public class SettingsEntity extends Entity
{
    public boolean encounterDrivingTimesRequired;
    public boolean encounterMileageRequired;
    public boolean encounterStartBeforeEnd;
    public boolean encounterTimesRequired;
    public boolean encounterTypeOfServiceRequired;
    public boolean activityDrivingTimesRequired;
    public boolean activityMileageRequired;
    public boolean activityStartBeforeEnd;
    public boolean activityTimesRequired;
    public boolean disallowOverlappingAdminTimes;
}
