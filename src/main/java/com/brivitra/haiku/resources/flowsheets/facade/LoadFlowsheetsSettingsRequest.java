/*
 * Request of the flowsheets settings service for one user, department and encounter.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

public class LoadFlowsheetsSettingsRequest {
    public String DepID;
    public String EmpID;
    public String EptDAT;
    public String EptID;
    public boolean IsOfflineSync;
    public boolean ShouldConvertEnc;
}
