/*
 * Result of an MSOrders save: a SaveMSError code, null until set, and three String results for
 * barcode saving, filing and locked orders. The bean neither parses nor checks these strings, so
 * callers read any structure inside them.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.SaveMSError;

import app.messages.MessageType;

@MessageType(transportName="TLSaveMSOrdersResponse")
public class SaveMSOrders$Response
{
	public String getBarcodeSaveResult()
	{
		return this._barcodeSaveResult;
	}

	private String _barcodeSaveResult;

	public SaveMSError getErrorCode()
	{
		return this._errorCode;
	}

	private SaveMSError _errorCode;

	public String getFileResult()
	{
		return this._fileResult;
	}

	private String _fileResult;

	public String getLockedOrders()
	{
		return this._lockedOrders;
	}

	private String _lockedOrders;

	public void setBarcodeSaveResult(String value)
	{
		this._barcodeSaveResult = value;
	}

	public void setErrorCode(SaveMSError value)
	{
		this._errorCode = value;
	}

	public void setFileResult(String value)
	{
		this._fileResult = value;
	}

	public void setLockedOrders(String value)
	{
		this._lockedOrders = value;
	}
}
