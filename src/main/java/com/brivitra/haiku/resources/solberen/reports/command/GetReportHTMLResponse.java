/*
 * Response body of the GetReportHTML services. HtmlData arrives in GetReportHTMLResult and is
 * copied out by ReportHTMLResponseMapper.
 */
package com.brivitra.haiku.resources.solberen.reports.command;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.communication.contract.DataMember;
import com.brivitra.util.Contracts;

@DataContract
@Contracts.Version(1)
final class GetReportHTMLResponse {
  @DataMember(transportName="GetReportHTMLResult")
  public String HtmlData;

  GetReportHTMLResponse() {}
}
