/*
 * Holds the outcome of a pump-error check as serializable fields with plain getters and setters.
 * The three booleans are independent primitives that each read false if never set, and no rule
 * here ties them together, so readers must decide how to combine them. The timestamp and the
 * result information are held by reference and stay null until assigned.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpMessageResultInformation;
import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.Date;

@TransportClass(name = "Epic.Mobile.MAR.Devices.CheckForPumpError.Response")
public final class CheckForPumpError$Response implements Serializable {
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
