/*
 * Holds the result of a CheckForPumpStart check, named by TransportClass for transport, as plain
 * fields with get/set pairs. The boxed Double, Integer and Date fields, the array and the object
 * references may be null when no value was set. The single boolean, isTimeout, defaults to false.
 */
package com.brivitra.clinical.mar.devices.pumpverification;

import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpMessageResultInformation;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpParameterDifference;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpResponseType;
import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.Date;

/**
 * Response object from the CheckForPumpStart device check.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.CheckForPumpStart.Response")
public final class CheckForPumpStart$Response implements Serializable {
    private Date _attemptTime;
    /**
     * Array returned by its getter as the same reference that was stored, not a copy.
     */
    private PumpParameterDifference[] _differenceInformation;
    /**
     * Defaults to false when never set.
     */
    private boolean _isTimeout;
    private PumpMessageResultInformation _messageResultInformation;
    /**
     * Boxed so that an unset potential dose or rate stays null rather than reading as 0.
     */
    private Double _potentialDose;
    private Double _potentialRate;
    /**
     * Boxed Integer, so it is null when no alert line was set.
     */
    private Integer _pumpOrderAlertLine;
    private Date _pumpStartTime;
    /**
     * Null until setStatusCode is called.
     */
    private PumpResponseType _statusCode;

    public Date getAttemptTime() {
        return _attemptTime;
    }

    public PumpParameterDifference[] getDifferenceInformation() {
        return _differenceInformation;
    }

    public boolean getIsTimeout() {
        return _isTimeout;
    }

    public PumpMessageResultInformation getMessageResultInformation() {
        return _messageResultInformation;
    }

    public Double getPotentialDose() {
        return _potentialDose;
    }

    public Double getPotentialRate() {
        return _potentialRate;
    }

    public Integer getPumpOrderAlertLine() {
        return _pumpOrderAlertLine;
    }

    public Date getPumpStartTime() {
        return _pumpStartTime;
    }

    public PumpResponseType getStatusCode() {
        return _statusCode;
    }

    public void setAttemptTime(Date v) {
        _attemptTime = v;
    }

    public void setDifferenceInformation(PumpParameterDifference[] v) {
        _differenceInformation = v;
    }

    public void setIsTimeout(boolean v) {
        _isTimeout = v;
    }

    public void setMessageResultInformation(PumpMessageResultInformation v) {
        _messageResultInformation = v;
    }

    public void setPotentialDose(Double v) {
        _potentialDose = v;
    }

    public void setPotentialRate(Double v) {
        _potentialRate = v;
    }

    public void setPumpOrderAlertLine(Integer v) {
        _pumpOrderAlertLine = v;
    }

    public void setPumpStartTime(Date v) {
        _pumpStartTime = v;
    }

    public void setStatusCode(PumpResponseType v) {
        _statusCode = v;
    }
}
