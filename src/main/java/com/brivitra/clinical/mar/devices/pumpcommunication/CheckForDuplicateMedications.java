/*
 * The CheckForDuplicateMedications service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import com.brivitra.communication.transport.TransportClass;
import java.io.Serializable;

public final class CheckForDuplicateMedications {
/*
 * Holds the inputs for a duplicate-medication check as a mutable, serializable bean whose getters
 * and setters only read and write the matching private field, with no validation or defaults. The
 * TransportClass annotation tags the class with a fixed name string. Unset strings stay null, so
 * callers must fill every field they need before handing the object on.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.CheckForDuplicateMedications.Request")
public static final class Request implements Serializable {
    private String _deviceID;
    /**
     * Primitive, so it can never be null: an unset request reads as false rather than as absent.
     */
    private boolean _isPrimary;
    private String _patientDAT;
    private String _orderID;
    private String _medicationID;
    private String _inpatientID;

    public String getDeviceID() {
        return _deviceID;
    }

    public void setDeviceID(String deviceID) {
        this._deviceID = deviceID;
    }

    public boolean getIsPrimary() {
        return _isPrimary;
    }

    public void setIsPrimary(boolean isPrimary) {
        this._isPrimary = isPrimary;
    }

    public String getPatientDAT() {
        return _patientDAT;
    }

    public void setPatientDAT(String patientDAT) {
        this._patientDAT = patientDAT;
    }

    public String getOrderID() {
        return _orderID;
    }

    public void setOrderID(String orderID) {
        this._orderID = orderID;
    }

    public String getMedicationID() {
        return _medicationID;
    }

    public void setMedicationID(String medicationID) {
        this._medicationID = medicationID;
    }

    public String getInpatientID() {
        return _inpatientID;
    }

    public void setInpatientID(String inpatientID) {
        this._inpatientID = inpatientID;
    }
}

/*
 * Carries the result of the duplicate-medication check as plain serializable fields, with getters
 * and setters that only store and return values. The two duplicate-device strings are null until
 * set, so readers should treat null as unset.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.CheckForDuplicateMedications.Response")
public static final class Response implements Serializable {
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
}
