/*
 * The CheckForPumpError service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import com.brivitra.communication.transport.TransportClass;
import java.io.Serializable;
import java.util.Date;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpMessageResultInformation;

public final class CheckForPumpError {
/*
 * Bundles the inputs of a pump-error check into a serializable bean with one getter and setter per
 * field and no logic. The Integer and Date fields are boxed, so each may be null to mean not
 * supplied, while _isSubsequentAttempt is primitive and reads false until set.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.CheckForPumpError.Request")
public static final class Request implements Serializable {
    /**
     * Held by reference: the Date given to the setter is the same mutable object the getter
     * returns, so changing it later changes this request.
     */
    private Date _initialAttemptTime;
    private Integer _allowedHangInterval;
    private boolean _isSubsequentAttempt;
    private String _alertID;
    private Integer _alertLine;

    public Date getInitialAttemptTime() {
        return _initialAttemptTime;
    }

    public void setInitialAttemptTime(Date initialAttemptTime) {
        this._initialAttemptTime = initialAttemptTime;
    }

    public Integer getAllowedHangInterval() {
        return _allowedHangInterval;
    }

    public void setAllowedHangInterval(Integer allowedHangInterval) {
        this._allowedHangInterval = allowedHangInterval;
    }

    public boolean getIsSubsequentAttempt() {
        return _isSubsequentAttempt;
    }

    public void setIsSubsequentAttempt(boolean isSubsequentAttempt) {
        this._isSubsequentAttempt = isSubsequentAttempt;
    }

    public String getAlertID() {
        return _alertID;
    }

    public void setAlertID(String alertID) {
        this._alertID = alertID;
    }

    public Integer getAlertLine() {
        return _alertLine;
    }

    public void setAlertLine(Integer alertLine) {
        this._alertLine = alertLine;
    }
}

/*
 * Holds the outcome of a pump-error check as serializable fields with plain getters and setters.
 * The three booleans are independent primitives that each read false if never set, and no rule
 * here ties them together, so readers must decide how to combine them. The timestamp and the
 * result information are held by reference and stay null until assigned.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.CheckForPumpError.Response")
public static final class Response implements Serializable {
    private boolean _didGetResponse;
    private boolean _isError;
    private boolean _isTimeout;
    private Date _attemptTimeStamp;
    /**
     * This class only stores the object and never looks inside it.
     */
    private PumpMessageResultInformation _messageResultInformation;

    public boolean getDidGetResponse() {
        return _didGetResponse;
    }

    public void setDidGetResponse(boolean didGetResponse) {
        this._didGetResponse = didGetResponse;
    }

    public boolean getIsError() {
        return _isError;
    }

    public void setIsError(boolean isError) {
        this._isError = isError;
    }

    public boolean getIsTimeout() {
        return _isTimeout;
    }

    public void setIsTimeout(boolean isTimeout) {
        this._isTimeout = isTimeout;
    }

    public Date getAttemptTimeStamp() {
        return _attemptTimeStamp;
    }

    public void setAttemptTimeStamp(Date attemptTimeStamp) {
        this._attemptTimeStamp = attemptTimeStamp;
    }

    public PumpMessageResultInformation getMessageResultInformation() {
        return _messageResultInformation;
    }

    public void setMessageResultInformation(PumpMessageResultInformation messageResultInformation) {
        this._messageResultInformation = messageResultInformation;
    }
}
}
