/*
 * The GetVolumeToSend service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.mar.devices.pumpverification;

import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.core.GenericCategory;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import com.brivitra.model.CategoryValue;
import com.brivitra.util.ValueHolder;

public final class GetVolumeToSend {
/*
 * Carries the parameters of a GetVolumeToSend request, named by TransportClass for transport, as
 * plain fields with get/set pairs. Boxed Doubles and the object fields may be null to mean no
 * value. The booleans default to false and the int fields to 0 when never set.
 */
/**
 * Request object for the GetVolumeToSend device service.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.GetVolumeToSend.Request")
public static final class Request implements Serializable {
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
    private ArrayList<AdditionalInfo> _scannedInformation;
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
    public ArrayList<AdditionalInfo> getScannedInformation() {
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
    public void setScannedInformation(ArrayList<AdditionalInfo> v) {
        _scannedInformation = v;
    }

    public void setSplitCount(int v) {
        _splitCount = v;
    }

    public void setVersion(int v) {
        _version = v;
    }
}

/*
 * Holds the result of a GetVolumeToSend request, named by TransportClass for transport, as plain
 * fields with get/set pairs. The boxed Doubles and object fields may be null when unset, and the
 * VTBI warning flag defaults to false. The nested VolumeSendStatus enum gives each status an
 * explicit integer code through ValueHolder, so a status maps to its code without relying on
 * ordinal.
 */
/**
 * Response object from the GetVolumeToSend device service.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.GetVolumeToSend.Response")
public static final class Response implements Serializable {
    /**
     * The VTBI fields form a group: a text description, a VolumeSendStatus, a CategoryValue unit
     * and a warning flag.
     */
    private String _VTBIDescription;
    private VolumeSendStatus _VTBIStatus;
    private CategoryValue _VTBIUnit;
    private boolean _VTBIWarningFlag;
    /**
     * Boxed Double, so an unset volume stays null rather than 0.
     */
    private Double _diluentVolume;
    private String _enteredDoseText;
    private String _enteredDoseVTBI;
    private String _enteredRateText;
    private String _enteredRateVTBI;
    private String _orderedDoseText;
    private String _orderedDoseVTBI;
    /**
     * Null when no volume was set.
     */
    private Double _volumeToBeInfused;

    public Double getDiluentVolume() {
        return _diluentVolume;
    }

    public String getEnteredDoseText() {
        return _enteredDoseText;
    }

    public String getEnteredDoseVTBI() {
        return _enteredDoseVTBI;
    }

    public String getEnteredRateText() {
        return _enteredRateText;
    }

    public String getEnteredRateVTBI() {
        return _enteredRateVTBI;
    }

    public String getOrderedDoseText() {
        return _orderedDoseText;
    }

    public String getOrderedDoseVTBI() {
        return _orderedDoseVTBI;
    }

    public String getVTBIDescription() {
        return _VTBIDescription;
    }

    public VolumeSendStatus getVTBIStatus() {
        return _VTBIStatus;
    }

    public CategoryValue getVTBIUnit() {
        return _VTBIUnit;
    }

    public boolean getVTBIWarningFlag() {
        return _VTBIWarningFlag;
    }

    public Double getVolumeToBeInfused() {
        return _volumeToBeInfused;
    }

    public void setDiluentVolume(Double v) {
        _diluentVolume = v;
    }

    public void setEnteredDoseText(String v) {
        _enteredDoseText = v;
    }

    public void setEnteredDoseVTBI(String v) {
        _enteredDoseVTBI = v;
    }

    public void setEnteredRateText(String v) {
        _enteredRateText = v;
    }

    public void setEnteredRateVTBI(String v) {
        _enteredRateVTBI = v;
    }

    public void setOrderedDoseText(String v) {
        _orderedDoseText = v;
    }

    public void setOrderedDoseVTBI(String v) {
        _orderedDoseVTBI = v;
    }

    public void setVTBIDescription(String v) {
        _VTBIDescription = v;
    }

    public void setVTBIStatus(VolumeSendStatus v) {
        _VTBIStatus = v;
    }

    public void setVTBIUnit(CategoryValue v) {
        _VTBIUnit = v;
    }

    public void setVTBIWarningFlag(boolean v) {
        _VTBIWarningFlag = v;
    }

    public void setVolumeToBeInfused(Double v) {
        _volumeToBeInfused = v;
    }

    /**
     * Each constant's code is given explicitly: Error 0, NewBagSuccess 1, NonNewBagSuccess 2,
     * ShowSelectionButtons 3. The codes happen to match the declaration order, but reordering the
     * constants does not change them.
     */
    public static enum VolumeSendStatus implements ValueHolder<Integer> {
        Error(0),
        NewBagSuccess(1),
        NonNewBagSuccess(2),
        ShowSelectionButtons(3);

        /**
         * Assigned only in the constructor, so each constant's code never changes.
         */
        private int _value;

        private VolumeSendStatus(final int val) {
            this._value = val;
        }

        @Override
        public Integer getValue() {
            // The int field is autoboxed to Integer to satisfy ValueHolder<Integer>.
            return _value;
        }

    }
}
}
