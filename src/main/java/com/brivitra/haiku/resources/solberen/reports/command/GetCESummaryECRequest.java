/*
 * Request body carrying patient, report DAT, report ID and user ID, declared as a version 1 data
 * contract.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.Contracts;

@DataContract
@Contracts.Version(1)
final class GetCESummaryECRequest {
	
  public String PatientID;
  public String ReportDAT;
  public String ReportID;
  public String UserID;
    
  GetCESummaryECRequest() {}
}
