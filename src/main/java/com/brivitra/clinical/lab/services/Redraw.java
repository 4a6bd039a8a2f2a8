/*
 * The Redraw service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import app.common.messages.annotations.Transport;
import java.io.Serializable;
import java.util.ArrayList;
import app.alerts.core.LabDialogs;

public final class Redraw {
/*
 * Bundles the inputs of a lab redraw call: patient and login context, the affected orders, printer
 * and device choices, a cancel flag and a reason. Callers fill it through the setters and pass it
 * on. No field is validated or derived, so unset strings and the order list stay null and the
 * cancel flag stays false.
 */
@Transport(transportName = "LabRedrawRequest")
public static final class Request implements Serializable
{
	private String _patientDAT;
	private String _patientDeptID;
	private String _patientID;
	private String _loginDeptID;
	private String _userID;
	/**
	 * Declared as ArrayList rather than List, so callers must supply that concrete type; the
	 * getter and setter share this one list object without copying it.
	 */
	private ArrayList<String> _orderIDs;
	private String _overridePrinter;
	private String _deviceID;
	/**
	 * Defaults to false, so a request built without setCancel(true) is never marked as cancelled.
	 */
	private boolean _cancel;
	private String _alertID;
	private WorkflowActivity _workflowActivity;
	private String _redrawReason; 
	
	public String getAlertID()
	{
		return _alertID;
	}
	
	public String getDeviceID()
	{
		return _deviceID;
	}
	
	public String getLoginDeptID()
	{
		return _loginDeptID;
	}
	
	public ArrayList<String> getOrderIDs()
	{
		return _orderIDs;
	}
	
	public String getOverridePrinter()
	{
		return _overridePrinter;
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
	
	public String getRedrawReason()
	{
		return _redrawReason;
	}
	
	public String getUserID()
	{
		return _userID;
	}
	
	public WorkflowActivity getWorkflowActivity()
	{
		return _workflowActivity;
	}
	
	public boolean isCancel()
	{
		return _cancel;
	}
	
	public void setAlertID(String alertID)
	{
		_alertID = alertID;
	}
	
	public void setCancel(boolean cancel)
	{
		_cancel = cancel;
	}
	
	public void setDeviceID(String deviceID)
	{
		_deviceID = deviceID;
	}
	
	public void setLoginDeptID(String loginDeptID)
	{
		_loginDeptID = loginDeptID;
	}
	
	/**
	 * Stores the caller's list itself, so adding an ID to it after this call, for example going
	 * from [A] to [A, B], changes what the request carries.
	 */
	public void setOrderIDs(ArrayList<String> orderIDs)
	{
		_orderIDs = orderIDs;
	}
	
	public void setOverridePrinter(String overridePrinter)
	{
		_overridePrinter = overridePrinter;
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
	
	public void setRedrawReason(String redrawReason)
	{
		_redrawReason = redrawReason;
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
 * Reports a redraw call's result as a success flag, error text, message text and alert ID. The
 * error and message getters satisfy LabDialogs.MessageSource, so the response can be handed to
 * code that reads that interface.
 */
@app.common.messages.annotations.Transport(transportName = "LabRedrawResponse")
public static final class Response implements Serializable, LabDialogs.MessageSource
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
}
