/*
 * Request of the flowsheet load service: the patient contact, department, template or LDA, the rows
 * asked for, the instant to load for and the load context (its number).
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import java.util.Date;
import java.util.List;


public class LoadFlowsheetsRequest {
    public String DepID;
    public String EptDAT;
    public String EptID;
    public String FltID;
    public List<String> FloIDs;
    public boolean LoadDuplicableRows;
    public String LdaID;
    public String LdaFloID;
    public Date LoadInstant;
    public int LoadContext;
}
