/*
 * The TakePutBack service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import data.binding.contract.annotation.TransportMessage;
import java.io.Serializable;
import app.alerts.core.LabDialogs;

public final class TakePutBack {
/*
 * Carries the inputs of one TakePutBack call as a serializable message registered under the
 * transport name LabTakePutBackRequest. A caller fills it through the setters, and the transport
 * layer reads it back through the getters. No setter checks its value, so any reference field left
 * unset stays null.
 */
@TransportMessage(transportName = "LabTakePutBackRequest")
public static final class Request implements Serializable {
	private String _alertID;
	private String _deviceID;
	private String _loginDeptID;
	private String _overridePrinter;
	private String _patientDAT;
	private String _patientDeptID;
	private String _patientID;
	private String _respUser;
	/**
	 * Read through isTake rather than a get prefix; if setTake is never called it stays false.
	 */
	private boolean _take;
	private String _userID;
	/**
	 * Uses the same WorkflowActivity enum as UpdateProcedureSelection$Request, so both messages
	 * report the caller's activity with the same fixed integer codes.
	 */
	private WorkflowActivity _workflowActivity;

	public String getAlertID() {
		return _alertID;
	}
	public String getDeviceID() {
		return _deviceID;
	}
	public String getLoginDeptID() {
		return _loginDeptID;
	}
	public String getOverridePrinter() {
		return _overridePrinter;
	}
	public String getPatientDAT() {
		return _patientDAT;
	}
	public String getPatientDeptID() {
		return _patientDeptID;
	}
	public String getPatientID() {
		return _patientID;
	}
	public String getRespUser() {
		return _respUser;
	}
	public String getUserID() {
		return _userID;
	}
	public WorkflowActivity getWorkflowActivity() {
		return _workflowActivity;
	}
	public boolean isTake() {
		return _take;
	}
	public void setAlertID(String v) {
		_alertID = v;
	}
	public void setDeviceID(String v) {
		_deviceID = v;
	}
	public void setLoginDeptID(String v) {
		_loginDeptID = v;
	}
	public void setOverridePrinter(String v) {
		_overridePrinter = v;
	}
	public void setPatientDAT(String v) {
		_patientDAT = v;
	}
	public void setPatientDeptID(String v) {
		_patientDeptID = v;
	}
	public void setPatientID(String v) {
		_patientID = v;
	}
	public void setRespUser(String v) {
		_respUser = v;
	}
	public void setTake(boolean v) {
		_take = v;
	}
	public void setUserID(String v) {
		_userID = v;
	}
	public void setWorkflowActivity(WorkflowActivity v) {
		_workflowActivity = v;
	}
}

/*
 * Holds the reply to a TakePutBack.Request as a serializable message under the transport name
 * LabTakePutBackResponse, echoing an alert ID and reporting success, error and message text.
 */
@TransportMessage(transportName = "LabTakePutBackResponse")
public static final class Response implements Serializable, LabDialogs.MessageSource {
	private String _alertID;
	private String _currentRespUser;
	private String _error;
	private String _messages;
	private boolean _success;

	public String getAlertID() {
		return _alertID;
	}
	public String getCurrentRespUser() {
		return _currentRespUser;
	}
	/**
	 * getError and getMessages fulfil LabDialogs.MessageSource, so this reply can be passed to
	 * code that accepts that interface.
	 */
	@Override
	public String getError() {
		return _error;
	}
	@Override
	public String getMessages() {
		return _messages;
	}
	public boolean isSuccess() {
		return _success;
	}
	public void setAlertID(String v) {
		_alertID = v;
	}
	public void setCurrentRespUser(String v) {
		_currentRespUser = v;
	}
	public void setError(String v) {
		_error = v;
	}
	public void setMessages(String v) {
		_messages = v;
	}
	public void setSuccess(boolean v) {
		_success = v;
	}

}
}
