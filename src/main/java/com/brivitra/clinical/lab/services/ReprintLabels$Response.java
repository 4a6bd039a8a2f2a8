/*
 * Returns the reprint outcome as a success flag, an error string and a single string of printer
 * names. Unlike the transport-tagged responses, it has no messages or alert ID and does not
 * implement LabDialogs.MessageSource.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.communication.ServiceName;

import java.io.Serializable;

@ServiceName(name="Epic.Mobile.Lab.ReprintLabels.Response")
public final class ReprintLabels$Response implements Serializable
{
	private boolean _success; 
	private String _printerNames; 
	private String _error; 
	
	public String getError()
	{
		return _error;
	}
	
	public String getPrinterNames()
	{
		return _printerNames;
	}
	
	public boolean getSuccess()
	{
		return _success;
	}
	
	public void setError(String error)
	{
		_error = error;
	}
	
	public void setPrinterNames(String printerNames)
	{
		_printerNames = printerNames;
	}
	
	public void setSuccess(boolean success)
	{
		_success = success;
	}	
}
