/*
 * Carries a collection save: patient and login context, the list of collected specimens, a task
 * ID, printer and device choices, the last draw type, override reasons, an alternate patient scan
 * ID, an alert ID and the workflow activity. Callers fill it through the setters and send it.
 * Every value is stored as given and none is checked against another.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.model.CategoryValue;

import java.io.Serializable;
import java.util.ArrayList;

@app.common.messages.annotations.Transport(transportName = "LabSaveCollectionRequest")
public final class SaveCollection$Request implements Serializable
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
