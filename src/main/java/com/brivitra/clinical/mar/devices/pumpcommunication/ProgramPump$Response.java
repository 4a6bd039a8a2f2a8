/*
 * Holds what comes back from programming a pump as a serializable bean of plain getters and
 * setters. It carries a status code, a program time and interval values, volume fields with a
 * message and warning flag, alert references, the medication ID and the drug amounts and units
 * that were sent, patient measurements, and how the medication was mapped. No method validates or
 * converts anything. Every boxed field is null until set, and the two enum fields are null rather
 * than any default constant.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.core.GenericCategory;

import java.io.Serializable;
import java.util.Date;

@TransportClass(name = "Epic.Mobile.MAR.Devices.ProgramInfusionPump.Response")
public final class ProgramPump$Response implements Serializable {
    private Date _pumpProgramTime;
    /**
     * Boxed Integer, so null means not supplied; this class fixes no unit for either interval.
     */
    private Integer _hangInterval;
    private Integer _pumpStartHangInterval;
    /**
     * Null when unset, which is distinct from Fail, so code that switches on it must handle null
     * first.
     */
    private PumpCommandStatus _statusCode;
    /**
     * Stored separately from _volumeToBeInfusedMessage and _volumeToBeInfusedWarning; nothing here
     * keeps the three consistent.
     */
    private Double _VTBI;
    private String _volumeToBeInfusedMessage;
    /**
     * Primitive, so it reads false when never set, unlike the nullable numbers around it.
     */
    private boolean _volumeToBeInfusedWarning;
    private String _alertID;
    private Integer _alertLine;
    private String _sentMedicationID;
    /**
     * Each Double amount has its own GenericCategory unit field, and this class never checks that
     * a value and its unit are set together.
     */
    private GenericCategory _drugAmountUnit;
    private Double _drugAmount;
    private GenericCategory _concentrationUnit;
    private Double _concentration;
    private Double _drugVolume;
    private Double _patientBSA;
    private Double _patientHeight;
    private Double _patientWeight;
    /**
     * Null until set, not InterfaceMappedMedUndefined.
     */
    private MappedMedType _mappedAs;

    public Date getPumpProgramTime() {
        return _pumpProgramTime;
    }

    public void setPumpProgramTime(Date pumpProgramTime) {
        this._pumpProgramTime = pumpProgramTime;
    }

    public Integer getHangInterval() {
        return _hangInterval;
    }

    public void setHangInterval(Integer hangInterval) {
        this._hangInterval = hangInterval;
    }

    public Integer getPumpStartHangInterval() {
        return _pumpStartHangInterval;
    }

    public void setPumpStartHangInterval(Integer pumpStartHangInterval) {
        this._pumpStartHangInterval = pumpStartHangInterval;
    }

    public PumpCommandStatus getStatusCode() {
        return _statusCode;
    }

    public void setStatusCode(PumpCommandStatus statusCode) {
        this._statusCode = statusCode;
    }

    public Double getVTBI() {
        return _VTBI;
    }

    public void setVTBI(Double VTBI) {
        this._VTBI = VTBI;
    }

    public String getVolumeToBeInfusedMessage() {
        return _volumeToBeInfusedMessage;
    }

    public void setVolumeToBeInfusedMessage(String volumeToBeInfusedMessage) {
        this._volumeToBeInfusedMessage = volumeToBeInfusedMessage;
    }

    public boolean getVolumeToBeInfusedWarning() {
        return _volumeToBeInfusedWarning;
    }

    public void setVolumeToBeInfusedWarning(boolean volumeToBeInfusedWarning) {
        this._volumeToBeInfusedWarning = volumeToBeInfusedWarning;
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

    public String getSentMedicationID() {
        return _sentMedicationID;
    }

    public void setSentMedicationID(String sentMedicationID) {
        this._sentMedicationID = sentMedicationID;
    }

    public GenericCategory getDrugAmountUnit() {
        return _drugAmountUnit;
    }

    public void setDrugAmountUnit(GenericCategory drugAmountUnit) {
        this._drugAmountUnit = drugAmountUnit;
    }

    public Double getDrugAmount() {
        return _drugAmount;
    }

    public void setDrugAmount(Double drugAmount) {
        this._drugAmount = drugAmount;
    }

    public GenericCategory getConcentrationUnit() {
        return _concentrationUnit;
    }

    public void setConcentrationUnit(GenericCategory concentrationUnit) {
        this._concentrationUnit = concentrationUnit;
    }

    public Double getConcentration() {
        return _concentration;
    }

    public void setConcentration(Double concentration) {
        this._concentration = concentration;
    }

    public Double getDrugVolume() {
        return _drugVolume;
    }

    public void setDrugVolume(Double drugVolume) {
        this._drugVolume = drugVolume;
    }

    public Double getPatientBSA() {
        return _patientBSA;
    }

    public void setPatientBSA(Double patientBSA) {
        this._patientBSA = patientBSA;
    }

    public Double getPatientHeight() {
        return _patientHeight;
    }

    public void setPatientHeight(Double patientHeight) {
        this._patientHeight = patientHeight;
    }

    public Double getPatientWeight() {
        return _patientWeight;
    }

    public void setPatientWeight(Double patientWeight) {
        this._patientWeight = patientWeight;
    }

    public MappedMedType getMappedAs() {
        return _mappedAs;
    }

    public void setMappedAs(MappedMedType mappedAs) {
        this._mappedAs = mappedAs;
    }
}
