/*
 * The SaveAddOn service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabSpecimen;
import app.common.messages.annotations.Transport;
import java.io.Serializable;
import app.alerts.core.LabDialogs;

public final class SaveAddOn {
/*
 * Carries one add-on save call: patient and login context, a single specimen with its barcode and
 * order ID, printer and device choices, an alert ID, a cancel flag and the workflow activity.
 * Callers set fields in any order and send the bean. Each value is stored as given and nothing is
 * derived.
 */
@Transport(transportName = "LabSaveAddOnRequest")
public static final class Request implements Serializable
{
	private String _patientDAT;
	private String _patientDeptID;
	private String _patientID;
	private String _loginDeptID;
	private String _userID;
	/**
	 * One specimen per request, where the collection request carries a list; the reference is
	 * stored without copying.
	 */
	private LabSpecimen _specimen;
	private String _barcode;
	private String _globalName;
	private String _overridePrinter;
	/**
	 * The matching response also has an alert ID field, so an alert ID can travel on both sides of
	 * the call.
	 */
	private String _alertID;
	private String _orderID;
	private String _deviceID;
	/**
	 * Primitive flag defaulting to false, so only an explicit setCancel(true) marks the request as
	 * cancelled.
	 */
	private boolean _cancel;
	private WorkflowActivity _workflowActivity;
	
	public String getAlertID()
	{
		return _alertID;
	}
	
	public String getBarcode()
	{
		return _barcode;
	}
	
	public String getDeviceID()
	{
		return _deviceID;
	}
	
	public String getGlobalName()
	{
		return _globalName;
	}
	
	public String getLoginDeptID()
	{
		return _loginDeptID;
	}
	
	public String getOrderID()
	{
		return _orderID;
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
	
	public LabSpecimen getSpecimen()
	{
		return _specimen;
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
	
	public void setBarcode(String barcode)
	{
		_barcode = barcode;
	}
	
	public void setCancel(boolean cancel)
	{
		_cancel = cancel;
	}
	
	public void setDeviceID(String deviceID)
	{
		_deviceID = deviceID;
	}
	
	public void setGlobalName(String globalName)
	{
		_globalName = globalName;
	}
	
	public void setLoginDeptID(String loginDeptID)
	{
		_loginDeptID = loginDeptID;
	}
	
	public void setOrderID(String orderID)
	{
		_orderID = orderID;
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
	
	/**
	 * Later changes to the passed specimen object show through getSpecimen, because the bean holds
	 * the same reference.
	 */
	public void setSpecimen(LabSpecimen specimen)
	{
		_specimen = specimen;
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

@app.common.messages.annotations.Transport(transportName = "LabSaveAddOnResponse")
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
