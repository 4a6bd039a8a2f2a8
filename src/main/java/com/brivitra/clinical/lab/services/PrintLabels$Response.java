/*
 * Holds the outcome of a label print call: two independent boolean flags, an error text, message
 * text and an alert ID, all set by whoever builds the response. Implementing
 * LabDialogs.MessageSource lets the error and message strings be read through that interface.
 */
package com.brivitra.clinical.lab.services;

import app.alerts.core.LabDialogs;

import java.io.Serializable;

@app.common.messages.annotations.Transport(transportName = "LabPrintLabelsResponse")
public final class PrintLabels$Response implements Serializable, LabDialogs.MessageSource
{	
	/**
	 * Set separately from _success; neither setter touches the other field, and both default to
	 * false.
	 */
	private boolean _result;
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

	public boolean isResult()
	{
		return _result;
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
	
	public void setResult(boolean result)
	{
		_result = result;
	}

	public void setSuccess(boolean success)
	{
		_success = success;
	}	
}
