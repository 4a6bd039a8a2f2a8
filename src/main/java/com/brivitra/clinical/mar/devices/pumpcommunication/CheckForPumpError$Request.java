/*
 * Bundles the inputs of a pump-error check into a serializable bean with one getter and setter per
 * field and no logic. The Integer and Date fields are boxed, so each may be null to mean not
 * supplied, while _isSubsequentAttempt is primitive and reads false until set.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.Date;

@TransportClass(name = "Epic.Mobile.MAR.Devices.CheckForPumpError.Request")
public final class CheckForPumpError$Request implements Serializable {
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
