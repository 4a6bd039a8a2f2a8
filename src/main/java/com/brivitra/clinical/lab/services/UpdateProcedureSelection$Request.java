/*
 * Carries a selected flag, a list of order keys, a patient ID and a WorkflowActivity as a
 * serializable message tagged with a message-type name.
 */
package com.brivitra.clinical.lab.services;

import app.messages.MessageType;

import java.io.Serializable;
import java.util.ArrayList;

@MessageType(name = "Epic.Mobile.Lab.UpdateProcedureSelection.Request")
public final class UpdateProcedureSelection$Request implements Serializable {
	private boolean _isSelected;
	private ArrayList<String> _orderKeys;
	private String _patientID;
	private WorkflowActivity _workflowActivity;

	public boolean getIsSelected() {
		return _isSelected;
	}
	public ArrayList<String> getOrderKeys() {
		return _orderKeys;
	}
	public String getPatientID() {
		return _patientID;
	}
	public WorkflowActivity getWorkflowActivity() {
		return _workflowActivity;
	}
	public void setIsSelected(boolean v) {
		_isSelected = v;
	}
	/**
	 * Stores the caller's list itself rather than a copy, so later changes the caller makes also
	 * show in this request; null is accepted.
	 */
	public void setOrderKeys(ArrayList<String> v) {
		_orderKeys = v;
	}
	public void setPatientID(String v) {
		_patientID = v;
	}
	public void setWorkflowActivity(WorkflowActivity v) {
		_workflowActivity = v;
	}
}
