/*
 * The flowsheet settings and the user's flowsheet security, loaded together for one
 * FlowsheetsSettingsAndSecurityIdentifier.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public final class FlowsheetsSettingsAndSecurityEntity extends Entity
{
    public FlowsheetsSettingsEntity settingsEntity;
    public FlowsheetsSecurityEntity securityEntity;
}
