/*
 * The PrintLabels service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import app.common.messages.annotations.Transport;
import java.io.Serializable;
import app.alerts.core.LabDialogs;

public final class PrintLabels {
/*
 * Carries the inputs of a lab label print call as a mutable, serializable bean whose class is
 * tagged with a transport name. A caller creates it, fills the fields through the setters in any
 * order, and passes it on. Nothing here checks or links the values, so any field left unset stays
 * null, or 0 for the copy count.
 */
@Transport(transportName = "LabPrintLabelsRequest")
public static final class Request implements Serializable
{
    private String _patientID;
    private String _patientDAT;
    private String _patientDeptID;
    private String _userID;
    private String _loginDeptID;
    private String _option; 
    private String _labelID; 
    private String _ovsID;
    /**
     * Primitive, so a request whose setCopies is never called carries 0 rather than null; no range
     * is enforced, so zero or negative counts pass through unchanged.
     */
    private int _copies;
    /**
     * The other request beans in this package carry the same WorkflowActivity type.
     */
    private WorkflowActivity _workflowActivity; 
    private String _alertID;
    private String _overridePrinter;
    private String _deviceID;
    
	public String getAlertID()
	{
		return _alertID;
	}
	public int getCopies()
	{
		return _copies;
	}
	public String getDeviceID()
	{
		return _deviceID;
	}
	public String getLabelID()
	{
		return _labelID;
	}
	public String getLoginDeptID()
	{
		return _loginDeptID;
	}
	public String getOption()
	{
		return _option;
	}
	public String getOverridePrinter()
	{
		return _overridePrinter;
	}
	public String getOvsID()
	{
		return _ovsID;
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
	/**
	 * Stores the value exactly as given: after setCopies(3), getCopies() returns 3, and
	 * setCopies(-1) is not rejected.
	 */
	public void setCopies(int copies)
	{
		_copies = copies;
	}
	public void setDeviceID(String deviceID)
	{
		_deviceID = deviceID;
	}
	public void setLabelID(String labelID)
	{
		_labelID = labelID;
	}
	public void setLoginDeptID(String loginDeptID)
	{
		_loginDeptID = loginDeptID;
	}
	public void setOption(String option)
	{
		_option = option;
	}
	public void setOverridePrinter(String overridePrinter)
	{
		_overridePrinter = overridePrinter;
	}
	public void setOvsID(String ovsID)
	{
		_ovsID = ovsID;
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
	public void setUserID(String userID)
	{
		_userID = userID;
	}
	/**
	 * Keeps the reference passed in, so later changes to that object show through
	 * getWorkflowActivity.
	 */
	public void setWorkflowActivity(WorkflowActivity workflowActivity)
	{
		_workflowActivity = workflowActivity;
	}
	
}

/*
 * Holds the outcome of a label print call: two independent boolean flags, an error text, message
 * text and an alert ID, all set by whoever builds the response. Implementing
 * LabDialogs.MessageSource lets the error and message strings be read through that interface.
 */
@app.common.messages.annotations.Transport(transportName = "LabPrintLabelsResponse")
public static final class Response implements Serializable, LabDialogs.MessageSource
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
}
