/*
 * A small flowsheet of a few rows in one column, with the settings and security it is shown with.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class MiniFsEntity extends Entity
{
    public FlowsheetsEntity miniFlowsheet;
    public FlowsheetsSettingsEntity settings;
    public FlowsheetsSecurityEntity security;
}
