/*
 * The user's flowsheet permission flags as the settings service sends them.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

public class Security {
    public boolean AllowedAccess;
    public boolean CanCreateNotes;
    public boolean CanDataValidate;
    public boolean CanMarkSignificant;
    public boolean CanPendNotes;
    public boolean CanSignNotes;
    public boolean DisallowEditting;

    /** The security as the flowsheet session keeps it. */
    public com.brivitra.haiku.resources.flowsheets.FlowsheetsSecurityEntity convertToEntity() {
        return FlowsheetsSettingsAndSecurityMapper.toSecurityEntity(this);
    }
}
