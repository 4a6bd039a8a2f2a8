/*
 * Request of the flowsheet save service: who files, the patient contact (and the one the flowsheet
 * was synced for), the template or LDA, how it files, a new LDA's placement and the columns to file
 * by column key.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import com.brivitra.clinical.model.flowsheets.Column;
import java.util.Map;


public class SaveDataRequest {
    public String EmpInternalID;
    public String EptID;
    public String EptDAT;
    public String SyncedEptID;
    public String FltID;
    public String LdaID;
    public String LdaFloID;
    public boolean IsOfflineData;
    public boolean IsFile;
    public boolean IsProperties;
    public SetLdaLocationRequest LdaLocationInfo;
    public Map<String, Column> Columns;
}
