/*
 * Request body for the GetReportHTML services. The commands replace every null string with an
 * empty one before sending.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.communication.contract.DataMember;
import com.brivitra.util.Contracts;

@DataContract
@Contracts.Version(1)
final class GetReportHTMLRequest {
	
  public String ItemKeyID;
  public String DepartmentID;
  public String PatientID;
  /**
   * These two fields travel under the transport names DAT and Type, not under their field names.
   */
  @DataMember(transportName="DAT")
  public String EncounterDAT;
  @DataMember(transportName="Type")
  public int ReportType;
  public String ReportID;
    
  GetReportHTMLRequest() {}
}
