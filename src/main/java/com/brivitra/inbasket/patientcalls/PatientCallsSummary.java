/*
 * Call-specific fields that a patient call list item offers beyond MessageItem;
 * PatientCallsMessageSummaryImpl implements them and the list adapter reads them.
 */
package com.brivitra.inbasket.patientcalls;

import com.brivitra.inbasket.model.MessageItem;

public interface PatientCallsSummary extends MessageItem
{

	public String getSenderName();
	public String getCallDateTime();
	public String getReasonForCall();
	public String getResponsibleEntityName();
	public String getBatonHolder();

}
