/*
 * The SaveCollection service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.model.CategoryValue;
import java.io.Serializable;
import java.util.ArrayList;
import com.brivitra.clinical.lab.model.LabCollectionInfo;
import app.alerts.core.LabDialogs;
import java.util.HashMap;

public final class SaveCollection {
/*
 * Carries a collection save: patient and login context, the list of collected specimens, a task
 * ID, printer and device choices, the last draw type, override reasons, an alternate patient scan
 * ID, an alert ID and the workflow activity. Callers fill it through the setters and send it.
 * Every value is stored as given and none is checked against another.
 */
@app.common.messages.annotations.Transport(transportName = "LabSaveCollectionRequest")
public static final class Request implements Serializable
{
	private String _patientDAT;
	private String _patientDeptID;
	private String _patientID;
	private String _loginDeptID;
	private String _userID;
	/**
	 * Marked deprecated along with its getter and setter. The separate _overrideReason field is
	 * stored independently, and setting one never changes the other.
	 */
	@Deprecated
	private String _patientOverrideReason;
	/**
	 * Shared by reference with the caller, so if the list gains a third specimen after
	 * setSpecimens, the request carries three.
	 */
	private ArrayList<LabSpecimen> _specimens;
	private String _taskID;
	private String _overridePrinter;
	/**
	 * Uses the CategoryValue model type rather than a string, unlike the other identifiers here.
	 */
	private CategoryValue _lastDrawType;
	private String _overrideReason;
	private String _deviceID;
	private String _alertID;
	private WorkflowActivity _workflowActivity;
	/**
	 * Held apart from _patientID; the bean never compares the two.
	 */
	private String _patientScanAltID;
	
	public String getAlertID()
	{
		return _alertID;
	}
	
	public String getDeviceID()
	{
		return _deviceID;
	}
	
	public CategoryValue getLastDrawType()
	{
		return _lastDrawType;
	}
	
	public String getLoginDeptID()
	{
		return _loginDeptID;
	}
	
	public String getOverridePrinter()
	{
		return _overridePrinter;
	}
	
	public String getOverrideReason()
	{
		return _overrideReason;
	}
	
	public String getPatientDAT()
	{
		return _patientDAT;
	}
	
	public String getPatientDeptID()
	{
		return _patientDeptID;
	}
	
	public String getPatientID()
	{
		return _patientID;
	}
	
	@Deprecated
	public String getPatientOverrideReason()
	{
		return _patientOverrideReason;
	}
	
	public String getPatientScanAltID()
	{
		return _patientScanAltID;
	}
	
	public ArrayList<LabSpecimen> getSpecimens()
	{
		return _specimens;
	}
	
	public String getTaskID()
	{
		return _taskID;
	}
	
	public String getUserID()
	{
		return _userID;
	}
	
	public WorkflowActivity getWorkflowActivity()
	{
		return _workflowActivity;
	}
	
	public void setAlertID(String alertID)
	{
		_alertID = alertID;
	}
	
	public void setDeviceID(String deviceID)
	{
		_deviceID = deviceID;
	}
	
	public void setLastDrawType(CategoryValue lastDrawType)
	{
		_lastDrawType = lastDrawType;
	}
	
	public void setLoginDeptID(String loginDeptID)
	{
		_loginDeptID = loginDeptID;
	}
	
	public void setOverridePrinter(String overridePrinter)
	{
		_overridePrinter = overridePrinter;
	}
	
	public void setOverrideReason(String overrideReason)
	{
		_overrideReason = overrideReason;
	}
	
	public void setPatientDAT(String patientDAT)
	{
		_patientDAT = patientDAT;
	}
	
	public void setPatientDeptID(String patientDeptID)
	{
		_patientDeptID = patientDeptID;
	}
	
	public void setPatientID(String patientID)
	{
		_patientID = patientID;
	}
	
	@Deprecated
	public void setPatientOverrideReason(String patientOverrideReason)
	{
		_patientOverrideReason = patientOverrideReason;
	}
	
	public void setPatientScanAltID(String patientScanAltID)
	{
		_patientScanAltID = patientScanAltID;
	}
	
	public void setSpecimens(ArrayList<LabSpecimen> specimens)
	{
		_specimens = specimens;
	}
	
	public void setTaskID(String taskID)
	{
		_taskID = taskID;
	}
	
	public void setUserID(String userID)
	{
		_userID = userID;
	}
	
	public void setWorkflowActivity(WorkflowActivity workflowActivity)
	{
		_workflowActivity = workflowActivity;
	}
}

/*
 * Returns a collection save result: a success flag, error and message strings, an alert ID, a list
 * of specimen strings and a map of LabCollectionInfo keyed by string. Its error and message
 * getters implement LabDialogs.MessageSource.
 */
@app.common.messages.annotations.Transport(transportName = "LabSaveCollectionResponse")
public static final class Response implements Serializable, LabDialogs.MessageSource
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
}
