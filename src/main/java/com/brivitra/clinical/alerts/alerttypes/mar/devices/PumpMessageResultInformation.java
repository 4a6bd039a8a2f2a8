/*
 * Mutable data holder describing a pump message outcome: a response type, an error message with a
 * next step, and accept, cancel and resend buttons, each with a caption and a show flag. The
 * SerializedType annotation ties the class to the name it gives, and Serializable lets instances
 * pass through Java serialization. Every field has a plain getter and setter. Nothing is computed,
 * checked or kept consistent between fields.
 */
package com.brivitra.clinical.alerts.alerttypes.mar.devices;

import com.brivitra.communication.serialization.SerializedType;

import java.io.Serializable;

/**
 * Represents the result of a pump message, with the buttons to show.
 */
@SerializedType(name = "Epic.Mobile.MAR.Devices.PumpMessageResultInformation")
public final class PumpMessageResultInformation implements Serializable {

	/**
	 * Captions stay null until set. Each caption and its show flag are set separately, so a button
	 * can be flagged visible with a null caption, or carry a caption while hidden.
	 */
	private String _acceptButtonCaption;
	private String _cancelButtonCaption;
	private String _errorMessage;
	private String _errorNextStep;
	private String _resendButtonCaption;
	/**
	 * Null until setResponseType is called. A switch on a null enum throws NullPointerException,
	 * so readers must check for null first.
	 */
	private PumpResponseType _responseType;
	/**
	 * The three show flags default to false, so a freshly built instance asks for no buttons.
	 */
	private boolean _showAcceptButton;
	private boolean _showCancelButton;
	private boolean _showResendButton;

	/**
	 * Returns the caption of the accept button.
	 * @return the caption of the accept button.
	 */
	public String getAcceptButtonCaption() {
		return _acceptButtonCaption;
	}

	/**
	 * Returns the caption of the cancel button.
	 * @return the caption of the cancel button.
	 */
	public String getCancelButtonCaption() {
		return _cancelButtonCaption;
	}

	/**
	 * Returns the error message.
	 * @return the error message.
	 */
	public String getErrorMessage() {
		return _errorMessage;
	}

	/**
	 * Returns the user action to take for solving the error message.
	 * @return the user action to take for solving the error message.
	 */
	public String getErrorNextStep() {
		return _errorNextStep;
	}

	/**
	 * Returns the caption of the resend button.
	 * @return the caption of the resend button.
	 */
	public String getResendButtonCaption() {
		return _resendButtonCaption;
	}

	/**
	 * Returns the type of response.
	 * @return the type of response.
	 */
	public PumpResponseType getResponseType() {
		return _responseType;
	}

	/**
	 * Returns whether or not to show the accept button.
	 * @return whether or not to show the accept button.
	 */
	public boolean getShowAcceptButton() {
		return _showAcceptButton;
	}

	/**
	 * Returns whether or not to show the cancel button.
	 * @return whether or not to show the cancel button.
	 */
	public boolean getShowCancelButton() {
		return _showCancelButton;
	}

	/**
	 * Returns whether or not to show the resend button.
	 * @return whether or not to show the resend button.
	 */
	public boolean getShowResendButton() {
		return _showResendButton;
	}

	/**
	 * Sets the caption of the accept button.
	 * @param acceptButtonCaption the caption of the accept button.
	 */
	public void setAcceptButtonCaption(String acceptButtonCaption) {
		_acceptButtonCaption = acceptButtonCaption;
	}

	/**
	 * Sets the caption of the cancel button.
	 * @param cancelButtonCaption the caption of the cancel button.
	 */
	public void setCancelButtonCaption(String cancelButtonCaption) {
		_cancelButtonCaption = cancelButtonCaption;
	}

	/**
	 * Sets the error message.
	 * @param errorMessage the error message.
	 */
	public void setErrorMessage(String errorMessage) {
		// Stored as given with no trimming or emptiness check, so an empty message and a null
		// message stay distinct.
		_errorMessage = errorMessage;
	}

	/**
	 * Sets the user action to take for solving the error message.
	 * @param errorNextStep the user action to take for solving the error message.
	 */
	public void setErrorNextStep(String errorNextStep) {
		_errorNextStep = errorNextStep;
	}

	/**
	 * Sets the caption of the resend button.
	 * @param resendButtonCaption the caption of the resend button.
	 */
	public void setResendButtonCaption(String resendButtonCaption) {
		_resendButtonCaption = resendButtonCaption;
	}

	/**
	 * Sets the type of response.
	 * @param responseType the type of response.
	 */
	public void setResponseType(PumpResponseType responseType) {
		// Accepts null, which clears any earlier response type.
		_responseType = responseType;
	}

	/**
	 * Sets whether or not to show the accept button.
	 * @param showAcceptButton whether or not to show the accept button.
	 */
	public void setShowAcceptButton(boolean showAcceptButton) {
		_showAcceptButton = showAcceptButton;
	}

	/**
	 * Sets whether or not to show the cancel button.
	 * @param showCancelButton whether or not to show the cancel button.
	 */
	public void setShowCancelButton(boolean showCancelButton) {
		_showCancelButton = showCancelButton;
	}

	/**
	 * Sets whether or not to show the resend button.
	 * @param showResendButton whether or not to show the resend button.
	 */
	public void setShowResendButton(boolean showResendButton) {
		_showResendButton = showResendButton;
	}
}
