/*
 * Reply of the flowsheets settings service: the settings and the user's flowsheet security.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

public class LoadFlowsheetsSettingsResponse {
    public Settings Settings;
    public Security Security;
}
