/*
 * Holds one encounter's data as public, mutable fields with no logic of its own beyond what Entity
 * supplies. Any holder of a reference can change these values directly, and nothing here checks
 * them.
 */
package com.brivitra.haiku.resources.common.entity;

import com.brivitra.switchboard.Entity;

/**
 * Entity that represents an Encounter resource
 */
public final class Encounter extends Entity
{
    public String Description;
    public String PatientMRN;
    public String DAT;
    public boolean IsClosed;
    public boolean IsDifferentTimeZone;
    public boolean IsFuture;
    public boolean IsInpatient;
    public boolean IsHOV;
    public String InpID;
    public String ReadOnlyReason;
    public String Type;
    public int Mode;
    public String CaseID;

    public String LocationLabel;
    public String ProviderLabel;
    public String DateLabel;

    public String DescriptionLabel;
}
