/*
 * The ProgramPump service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import android.text.TextUtils;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.Duration;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.core.GenericCategory;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public final class ProgramPump {
/*
 * Collects the data for one pump-programming request into a serializable bean: device and scan
 * data, an override reason, alert, order and administration identifiers, and numeric amounts, each
 * paired with a GenericCategory unit. Most members are plain getters and setters. Rate, dose and
 * duration each also have an overloaded setter that takes a model object, parses its string amount
 * through getAmount, and then fills in both the number and its unit. Those overloads carry
 * TransportField(local = true), which sets them apart from the plain Double setters that store a
 * value as given.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.ProgramInfusionPump.Request")
public static final class Request implements Serializable {
    private String _deviceID;
    /**
     * The list passed to the setter is the one kept, not a copy, so later changes made by the
     * caller show up here.
     */
    private ArrayList<AdditionalInfo> _scannedInformation;
    private String _pumpNotScannedOverrideReason;
    private String _alertID;
    private Integer _alertLine;
    private String _orderID;
    private Integer _administrationLine;
    private Date _administrationTime;
    private GenericCategory _administrationAction;
    private Double _concentration;
    private GenericCategory _concentrationUnit;
    private Double _rate;
    private GenericCategory _rateUnit;
    private Double _dose;
    private GenericCategory _doseUnit;
    private Double _duration;
    private GenericCategory _durationUnit;
    private Double _volumeToBeInfused;
    private boolean _runningInfusionAlertShown;
    private String _inpatientID;
    /**
     * Primitive int, so an unset count reads as zero rather than null.
     */
    private int _splitCount;
    private boolean _isPrimary;
    /**
     * Kept by reference and may be null; the setter neither copies the array nor checks its
     * length.
     */
    private DosingParameter[] _dosingParameters;

    public String getDeviceID() {
        return _deviceID;
    }

    public void setDeviceID(String deviceID) {
        this._deviceID = deviceID;
    }

    public ArrayList<AdditionalInfo> getScannedInformation() {
        return _scannedInformation;
    }

    public void setScannedInformation(ArrayList<AdditionalInfo> scannedInformation) {
        this._scannedInformation = scannedInformation;
    }

    public String getPumpNotScannedOverrideReason() {
        return _pumpNotScannedOverrideReason;
    }

    public void setPumpNotScannedOverrideReason(String pumpNotScannedOverrideReason) {
        this._pumpNotScannedOverrideReason = pumpNotScannedOverrideReason;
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

    public String getOrderID() {
        return _orderID;
    }

    public void setOrderID(String orderID) {
        this._orderID = orderID;
    }

    public Integer getAdministrationLine() {
        return _administrationLine;
    }

    public void setAdministrationLine(Integer administrationLine) {
        this._administrationLine = administrationLine;
    }

    public Date getAdministrationTime() {
        return _administrationTime;
    }

    public void setAdministrationTime(Date administrationTime) {
        this._administrationTime = administrationTime;
    }

    public GenericCategory getAdministrationAction() {
        return _administrationAction;
    }

    public void setAdministrationAction(GenericCategory administrationAction) {
        this._administrationAction = administrationAction;
    }

    public Double getConcentration() {
        return _concentration;
    }

    public void setConcentration(Double concentration) {
        this._concentration = concentration;
    }

    public GenericCategory getConcentrationUnit() {
        return _concentrationUnit;
    }

    public void setConcentrationUnit(GenericCategory concentrationUnit) {
        this._concentrationUnit = concentrationUnit;
    }

    public Double getRate() {
        return _rate;
    }

    /**
     * Unpacks a Rate. A null argument returns early and leaves both _rate and _rateUnit as they
     * were.
     */
    @TransportField(local = true)
    public void setRate(Rate rate) {
        if(rate == null) {
            return;
        }

        // The amount is set first, then the unit. If the Rate's amount string is empty, getAmount
        // yields null, so _rate is cleared while _rateUnit still takes whatever getCategoryUnit
        // returns.
        setRate(getAmount(rate));
        setRateUnit(rate.getCategoryUnit());
    }

    /**
     * Stores the value exactly as given, null included; the Rate overload above funnels into this
     * one.
     */
    public void setRate(Double rate) {
        this._rate = rate;
    }

    public GenericCategory getRateUnit() {
        return _rateUnit;
    }

    public void setRateUnit(GenericCategory rateUnit) {
        this._rateUnit = rateUnit;
    }

    public Double getDose() {
        return _dose;
    }

    /**
     * Same pattern as setRate(Rate): a null Dose leaves both _dose and _doseUnit untouched.
     */
    @TransportField(local = true)
    public void setDose(Dose dose) {
        if(dose == null) {
            return;
        }

        setDose(getAmount(dose));
        setDoseUnit(dose.getCategoryUnit());
    }

    public void setDose(Double dose) {
        this._dose = dose;
    }

    public GenericCategory getDoseUnit() {
        return _doseUnit;
    }

    public void setDoseUnit(GenericCategory doseUnit) {
        this._doseUnit = doseUnit;
    }

    public Double getDuration() {
        return _duration;
    }

    /**
     * Same null guard. A non-null Duration always overwrites both _duration and _durationUnit,
     * even when its amount parses to null.
     */
    @TransportField(local = true)
    public void setDuration(Duration duration) {
        if(duration == null) {
            return;
        }

        setDuration(getAmount(duration));
        setDurationUnit(duration.getCategoryUnit());
    }

    public void setDuration(Double duration) {
        this._duration = duration;
    }

    public GenericCategory getDurationUnit() {
        return _durationUnit;
    }

    public void setDurationUnit(GenericCategory durationUnit) {
        this._durationUnit = durationUnit;
    }

    public Double getVolumeToBeInfused() {
        return _volumeToBeInfused;
    }

    public void setVolumeToBeInfused(Double volumeToBeInfused) {
        this._volumeToBeInfused = volumeToBeInfused;
    }

    public boolean getRunningInfusionAlertShown() {
        return _runningInfusionAlertShown;
    }

    public void setRunningInfusionAlertShown(boolean runningInfusionAlertShown) {
        this._runningInfusionAlertShown = runningInfusionAlertShown;
    }

    public String getInpatientID() {
        return _inpatientID;
    }

    public void setInpatientID(String inpatientID) {
        this._inpatientID = inpatientID;
    }

    public int getSplitCount() {
        return _splitCount;
    }

    public void setSplitCount(int splitCount) {
        this._splitCount = splitCount;
    }

    public boolean getIsPrimary() {
        return _isPrimary;
    }

    public void setIsPrimary(boolean isPrimary) {
        this._isPrimary = isPrimary;
    }

    public DosingParameter[] getDosingParameters() {
        return _dosingParameters;
    }

    public void setDosingParameters(DosingParameter[] dosingParameters) {
        this._dosingParameters = dosingParameters;
    }

    /**
     * Shared by the three model overloads, which all pass CategoryMeasurable subtypes. Returns
     * null when the object is null or its amount string is null or empty; otherwise it parses the
     * string, so "2.5" gives 2.5. A non-numeric string such as "abc" makes Double.parseDouble
     * throw NumberFormatException, which propagates out of the calling setter before the unit is
     * set.
     */
    private Double getAmount(CategoryMeasurable categoryMeasurable) {

        String rateAmountString;

        // The assignment inside the condition reads getAmount once and reuses that value for
        // parsing. TextUtils.isEmpty treats null and "" alike.
        if(categoryMeasurable != null && !TextUtils.isEmpty(rateAmountString = categoryMeasurable.getAmount())) {
            return Double.parseDouble(rateAmountString);
        }

        return null;
    }
}

/*
 * Holds what comes back from programming a pump as a serializable bean of plain getters and
 * setters. It carries a status code, a program time and interval values, volume fields with a
 * message and warning flag, alert references, the medication ID and the drug amounts and units
 * that were sent, patient measurements, and how the medication was mapped. No method validates or
 * converts anything. Every boxed field is null until set, and the two enum fields are null rather
 * than any default constant.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.ProgramInfusionPump.Response")
public static final class Response implements Serializable {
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
}
