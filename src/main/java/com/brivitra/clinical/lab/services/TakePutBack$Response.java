/*
 * Holds the reply to a TakePutBack$Request as a serializable message under the transport name
 * LabTakePutBackResponse, echoing an alert ID and reporting success, error and message text.
 */
package com.brivitra.clinical.lab.services;

import data.binding.contract.annotation.TransportMessage;
import app.alerts.core.LabDialogs;

import java.io.Serializable;

@TransportMessage(transportName = "LabTakePutBackResponse")
public final class TakePutBack$Response implements Serializable, LabDialogs.MessageSource {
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
