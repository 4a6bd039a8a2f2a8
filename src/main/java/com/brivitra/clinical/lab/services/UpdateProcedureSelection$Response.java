/*
 * Holds the outcome of a procedure-selection update as either an error string or a
 * LabPreAccessionState. Both start null and nothing here keeps them exclusive, so a reader should
 * check each.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabPreAccessionState;
import app.messages.MessageType;

import java.io.Serializable;

@MessageType(name = "Epic.Mobile.Lab.UpdateProcedureSelection.Response")
public final class UpdateProcedureSelection$Response implements Serializable {
	private String _error;
	private LabPreAccessionState _preAccessionState;

	public String getError() {
		return _error;
	}
	public LabPreAccessionState getPreAccessionState() {
		return _preAccessionState;
	}
	public void setError(String v) {
		_error = v;
	}
	public void setPreAccessionState(LabPreAccessionState v) {
		_preAccessionState = v;
	}
}
