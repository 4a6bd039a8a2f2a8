/*
 * Carries the flowsheet permission flags as public booleans that start out false until set.
 * FlowsheetsSettingsAndSecurityRestrictor clears canDataValidate on its copy.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

/**
 * Entity with the flowsheets security settings
 */
public final class FlowsheetsSecurityEntity extends Entity
{
    public boolean allowedAccess;
    public boolean disallowEditing;
    public boolean canPendNotes;
    public boolean canSignNotes;
    public boolean canCreateNotes;
    public boolean canMarkSignificant;
    public boolean canDataValidate;
}
