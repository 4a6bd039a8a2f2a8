/*
 * Returns a collection save result: a success flag, error and message strings, an alert ID, a list
 * of specimen strings and a map of LabCollectionInfo keyed by string. Its error and message
 * getters implement LabDialogs.MessageSource.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabCollectionInfo;

import app.alerts.core.LabDialogs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@app.common.messages.annotations.Transport(transportName = "LabSaveCollectionResponse")
public final class SaveCollection$Response implements Serializable, LabDialogs.MessageSource
{
	private boolean _success;
	private String _error;
	private ArrayList<String> _specimens;
	private String _messages;
	private String _alertID;
	/**
	 * A HashMap, so iteration order is not defined and a repeated key keeps only the last
	 * LabCollectionInfo put under it; the getter hands out the stored map itself.
	 */
	private HashMap<String, LabCollectionInfo> _updateSpecs;
	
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
	
	public ArrayList<String> getSpecimens()
	{
		return _specimens;
	}
	
	public boolean getSuccess()
	{
		return _success;
	}
	
	public HashMap<String, LabCollectionInfo> getUpdateSpecs()
	{
		return _updateSpecs;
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

	public void setSpecimens(ArrayList<String> specimens)
	{
		_specimens = specimens;
	}
	
	public void setSuccess(boolean success)
	{
		_success = success;
	}
	
	public void setUpdateSpecs(HashMap<String, LabCollectionInfo> updateSpecs)
	{
		_updateSpecs = updateSpecs;
	}
}
