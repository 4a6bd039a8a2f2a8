/*
 * Returns the pre-save check with an error flag and an AlertTemplate of error details; the flag
 * and the details are set separately, and nothing keeps them consistent.
 * MARPreSaveCheck.PreSaveCheckResponse uses the same transport name but lacks the details field.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.AlertTemplate;
import com.brivitra.clinical.model.worklist.PreSaveCheck;

import app.messages.MessageType;

@MessageType(transportName="TLPreSaveCheckResponse")
public class SpecimenPreSaveCheck$Response
{
	public PreSaveCheck getCheck()
	{
		return this._check;
	}

	private PreSaveCheck _check;

	public boolean getError()
	{
		return this._error;
	}

	private boolean _error;

	public AlertTemplate getErrorInfo()
	{
		return this._errorInfo;
	}

	private AlertTemplate _errorInfo;

	public void setCheck(PreSaveCheck value)
	{
		this._check = value;
	}

	public void setError(boolean value)
	{
		this._error = value;
	}

	public void setErrorInfo(AlertTemplate value)
	{
		this._errorInfo = value;
	}
}
