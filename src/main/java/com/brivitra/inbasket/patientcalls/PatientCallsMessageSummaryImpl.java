/*
 * Summary of a patient call message for the message list. The base class hands over each message's
 * field map, and processAdditionalSummaryInformation copies five call-specific entries out of it
 * into fields that the PatientCallsSummary getters return. Each lookup passes through
 * TextHelper.blankToEmpty before it is stored.
 */
package com.brivitra.inbasket.patientcalls;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.model.BaseMessageSummary;

import java.io.Serializable;
import java.util.HashMap;

@SerializedType(name = "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.GetStaffMessages.Response")
public class PatientCallsMessageSummaryImpl extends BaseMessageSummary implements Serializable, PatientCallsSummary
{
    /**
     * Keys looked up in the message map. They must match the server's field names exactly,
     * including case, because HashMap.get is case sensitive.
     */
    private static final String SENDER_NAME_KEY             = "SenderName";
    private static final String CALL_DATE_TIME_KEY          = "callDateTime";
    private static final String REASON_FOR_CALL_KEY         = "reasonForCall";
    private static final String RESPONSIBLE_ENTITY_NAME     = "ResponsibleEntityName";
    private static final String BATON_HOLDER                = "BatonHolder";

	private String _senderName;
	private String _callDateTime;
	private String _reasonForCall;
	private String _responsibleEntityName;
	private String _batonHolder;

	
	public PatientCallsMessageSummaryImpl(){}
	
	@Override
	public String getSenderName()
	{
		return _senderName;
	}

	@Override
	public String getCallDateTime()
	{
		return _callDateTime;
	}
	
	@Override
	public String getReasonForCall()
	{
		return _reasonForCall;
	}
	
	@Override
	public String getResponsibleEntityName()
	{
		return _responsibleEntityName;
	}
	
	@Override
	public String getBatonHolder()
	{
		return _batonHolder;
	}

	/**
	 * Overwrites all five fields on every call, so a key missing from a later map replaces the
	 * earlier value instead of keeping it.
	 */
	@TransportField(local = true)
	@Override
	protected void processAdditionalSummaryInformation(HashMap<String, String> message)
	{
		_senderName=TextHelper.blankToEmpty(message.get(SENDER_NAME_KEY));
		_callDateTime=TextHelper.blankToEmpty(message.get(CALL_DATE_TIME_KEY));
		_reasonForCall=TextHelper.blankToEmpty(message.get(REASON_FOR_CALL_KEY));
		_responsibleEntityName=TextHelper.blankToEmpty(message.get(RESPONSIBLE_ENTITY_NAME));
		_batonHolder=TextHelper.blankToEmpty(message.get(BATON_HOLDER));
	}

	/**
	 * The only setter; it lets a caller override the responsible name after the map was processed.
	 * A later call to processAdditionalSummaryInformation replaces it again.
	 */
	public void setResponsibleEntityName(String responsibleEntityName)
	{
		_responsibleEntityName=responsibleEntityName;
	}
}
