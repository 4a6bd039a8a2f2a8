/*
 * Reports a redraw call's result as a success flag, error text, message text and alert ID. The
 * error and message getters satisfy LabDialogs.MessageSource, so the response can be handed to
 * code that reads that interface.
 */
package com.brivitra.clinical.lab.services;

import app.alerts.core.LabDialogs;

import java.io.Serializable;

@app.common.messages.annotations.Transport(transportName = "LabRedrawResponse")
public final class Redraw$Response implements Serializable, LabDialogs.MessageSource
{
	private boolean _success;
	private String _error;
	private String _messages;
	private String _alertID;
	
	public String getAlertID()
	{
		return _alertID;
	}
	
	@Override
	public String getError()
	{
		return _error;
	}
	
	@Override
	public String getMessages()
	{
		return _messages;
	}
	
	public boolean isSuccess()
	{
		return _success;
	}
	
	public void setAlertID(String alertID)
	{
		_alertID = alertID;
	}
	
	public void setError(String error)
	{
		_error = error;
	}
	
	public void setMessages(String messages)
	{
		_messages = messages;
	}
	
	public void setSuccess(boolean success)
	{
		_success = success;
	}
}
