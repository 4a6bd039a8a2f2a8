/*
 * Holds the result of a GetVolumeToSend request, named by TransportClass for transport, as plain
 * fields with get/set pairs. The boxed Doubles and object fields may be null when unset, and the
 * VTBI warning flag defaults to false. The nested VolumeSendStatus enum gives each status an
 * explicit integer code through ValueHolder, so a status maps to its code without relying on
 * ordinal.
 */
package com.brivitra.clinical.mar.devices.pumpverification;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.model.CategoryValue;
import com.brivitra.util.ValueHolder;

import java.io.Serializable;

/**
 * Response object from the GetVolumeToSend device service.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.GetVolumeToSend.Response")
public final class GetVolumeToSend$Response implements Serializable {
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
