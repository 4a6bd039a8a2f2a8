/*
 * Carries the result of the duplicate-medication check as plain serializable fields, with getters
 * and setters that only store and return values. The two duplicate-device strings are null until
 * set, so readers should treat null as unset.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name = "Epic.Mobile.MAR.Devices.CheckForDuplicateMedications.Response")
public final class CheckForDuplicateMedications$Response implements Serializable {
    /**
     * Mirrors the request's flag, and reads false when never assigned.
     */
    private boolean _isPrimary;
    private String _duplicateDeviceDisplayName;
    private String _duplicateDeviceID;

    public boolean getIsPrimary() {
        return _isPrimary;
    }

    public void setIsPrimary(boolean isPrimary) {
        this._isPrimary = isPrimary;
    }

    public String getDuplicateDeviceDisplayName() {
        return _duplicateDeviceDisplayName;
    }

    public void setDuplicateDeviceDisplayName(String duplicateDeviceDisplayName) {
        this._duplicateDeviceDisplayName = duplicateDeviceDisplayName;
    }

    public String getDuplicateDeviceID() {
        return _duplicateDeviceID;
    }

    public void setDuplicateDeviceID(String duplicateDeviceID) {
        this._duplicateDeviceID = duplicateDeviceID;
    }
}
