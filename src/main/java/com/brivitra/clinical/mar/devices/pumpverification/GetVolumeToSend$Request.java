/*
 * Carries the parameters of a GetVolumeToSend request, named by TransportClass for transport, as
 * plain fields with get/set pairs. Boxed Doubles and the object fields may be null to mean no
 * value. The booleans default to false and the int fields to 0 when never set.
 */
package com.brivitra.clinical.mar.devices.pumpverification;

import com.brivitra.clinical.model.mar.ScannedInformation;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.core.GenericCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Request object for the GetVolumeToSend device service.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.GetVolumeToSend.Request")
public final class GetVolumeToSend$Request implements Serializable {
    /**
     * Mutable field objects such as GenericCategory and Date are held by reference, so later
     * changes to them show up in the request.
     */
    private GenericCategory _action;
    private Date _adminInstant;
    private String _deviceID;
    private Double _dose;
    private GenericCategory _doseUnit;
    private Double _duration;
    private GenericCategory _durationUnit;
    private String _inpID;
    /**
     * Both flags default to false when unset.
     */
    private boolean _isPCA;
    private boolean _isPrimary;
    private String _orderID;
    private Double _rate;
    /**
     * The list is stored and returned by reference, not copied.
     */
    private ArrayList<ScannedInformation> _scannedInformation;
    /**
     * Default to 0 when never set; no range is checked.
     */
    private int _splitCount;
    private int _version;

    public GenericCategory getAction() {
        return _action;
    }

    public Date getAdminInstant() {
        return _adminInstant;
    }

    public String getDeviceID() {
        return _deviceID;
    }

    public Double getDose() {
        return _dose;
    }

    public GenericCategory getDoseUnit() {
        return _doseUnit;
    }

    public Double getDuration() {
        return _duration;
    }

    public GenericCategory getDurationUnit() {
        return _durationUnit;
    }

    public String getInpID() {
        return _inpID;
    }

    public boolean getIsPCA() {
        return _isPCA;
    }

    public boolean getIsPrimary() {
        return _isPrimary;
    }

    public String getOrderID() {
        return _orderID;
    }

    public Double getRate() {
        return _rate;
    }

    /**
     * Returns the live list, so adding items through it changes the request's contents.
     */
    public ArrayList<ScannedInformation> getScannedInformation() {
        return _scannedInformation;
    }

    public int getSplitCount() {
        return _splitCount;
    }

    public int getVersion() {
        return _version;
    }

    public void setAction(GenericCategory v) {
        _action = v;
    }

    public void setAdminInstant(Date v) {
        _adminInstant = v;
    }

    public void setDeviceID(String v) {
        _deviceID = v;
    }

    public void setDose(Double v) {
        _dose = v;
    }

    public void setDoseUnit(GenericCategory v) {
        _doseUnit = v;
    }

    public void setDuration(Double v) {
        _duration = v;
    }

    public void setDurationUnit(GenericCategory v) {
        _durationUnit = v;
    }

    public void setInpID(String v) {
        _inpID = v;
    }

    public void setIsPCA(boolean v) {
        _isPCA = v;
    }

    public void setIsPrimary(boolean v) {
        _isPrimary = v;
    }

    public void setOrderID(String v) {
        _orderID = v;
    }

    public void setRate(Double v) {
        _rate = v;
    }

    /**
     * Keeps the caller's list, so later changes the caller makes to it also change the request.
     */
    public void setScannedInformation(ArrayList<ScannedInformation> v) {
        _scannedInformation = v;
    }

    public void setSplitCount(int v) {
        _splitCount = v;
    }

    public void setVersion(int v) {
        _version = v;
    }
}
