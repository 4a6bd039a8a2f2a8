/*
 * Response body whose only field, HtmlData, is filled from the transport field named
 * GetCESummaryECResult.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.communication.contract.DataMember;
import com.brivitra.util.Contracts;

@DataContract
@Contracts.Version(1)
final class GetCESummaryECResponse {
  @DataMember(transportName="GetCESummaryECResult")
  public String HtmlData;
  
  GetCESummaryECResponse() {}
}
