/*
 * The CheckForPumpStart service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.mar.devices.pumpverification;

import android.text.TextUtils;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.Duration;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.core.GenericCategory;
import java.io.Serializable;
import java.util.Date;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpMessageResultInformation;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpParameterDifference;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpResponseType;

public final class CheckForPumpStart {
/*
 * Carries the parameters of a CheckForPumpStart request, named by TransportClass for transport, as
 * plain fields with get/set pairs. Boxed Double and Integer fields can be null to mean no value,
 * while the primitive booleans and int default to false and 0. One extra setDuration overload,
 * annotated TransportField(local=true), fills both the duration amount and its unit from a
 * Duration model. It uses getAmount to turn the model's text amount into a Double.
 */
/**
 * @description Request object for the CheckForPumpStart device check.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.CheckForPumpStart.Request")
public static final class Request implements Serializable {
    /**
     * Dates, the dosing-parameter array and the GenericCategory units are held by reference, so
     * changes made to them through a getter show up in the request.
     */
    private Date _administrationTime;
    private String _alertID;
    private Integer _alertLine;
    private Double _concentration;
    private GenericCategory _concentrationUnit;
    private String _deviceID;
    private Double _dose;
    private GenericCategory _doseUnit;
    private DosingParameter[] _dosingParameters;
    private Double _duration;
    private GenericCategory _durationUnit;
    private Date _initialCheckTime;
    private String _inpatientID;
    /**
     * Primitive flags default to false and the package count to 0 when never set.
     */
    private boolean _isFollowUpCheck;
    private boolean _isSecondary;
    private String _orderID;
    private String _orderName;
    private Double _patientWeight;
    private Date _programmingTime;
    private Double _rate;
    private GenericCategory _rateUnit;
    private String _sentMedicationID;
    private int _subsequentPackageCount;

    /**
     * Returns null for a null measurable or an empty amount; otherwise parses the text, so "2.5"
     * gives 2.5. Non-numeric text makes Double.parseDouble throw NumberFormatException.
     */
    private Double getAmount(CategoryMeasurable measurable) {
        if (measurable != null) {
            String s = measurable.getAmount();
            if (!(TextUtils.isEmpty(s))) {
                return Double.parseDouble(s);
            }
        }
        return null;
    }

    public Date getAdministrationTime() {
        return _administrationTime;
    }

    public String getAlertID() {
        return _alertID;
    }

    public Integer getAlertLine() {
        return _alertLine;
    }

    public Double getConcentration() {
        return _concentration;
    }

    public GenericCategory getConcentrationUnit() {
        return _concentrationUnit;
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

    public DosingParameter[] getDosingParameters() {
        // Returns the stored array itself, not a copy.
        return _dosingParameters;
    }

    public Double getDuration() {
        return _duration;
    }

    public GenericCategory getDurationUnit() {
        return _durationUnit;
    }

    public Date getInitialCheckTime() {
        return _initialCheckTime;
    }

    public String getInpatientID() {
        return _inpatientID;
    }

    public boolean getIsFollowUpCheck() {
        return _isFollowUpCheck;
    }

    public boolean getIsSecondary() {
        return _isSecondary;
    }

    public String getOrderID() {
        return _orderID;
    }

    public String getOrderName() {
        return _orderName;
    }

    public Double getPatientWeight() {
        return _patientWeight;
    }

    public Date getProgrammingTime() {
        return _programmingTime;
    }

    public Double getRate() {
        return _rate;
    }

    public GenericCategory getRateUnit() {
        return _rateUnit;
    }

    public String getSentMedicationID() {
        return _sentMedicationID;
    }

    public int getSubsequentPackageCount() {
        return _subsequentPackageCount;
    }

    public void setAdministrationTime(Date v) {
        _administrationTime = v;
    }

    public void setAlertID(String v) {
        _alertID = v;
    }

    public void setAlertLine(Integer v) {
        _alertLine = v;
    }

    public void setConcentration(Double v) {
        _concentration = v;
    }

    public void setConcentrationUnit(GenericCategory v) {
        _concentrationUnit = v;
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

    public void setDosingParameters(DosingParameter[] v) {
        _dosingParameters = v;
    }

    public void setDuration(Double v) {
        _duration = v;
    }

    @TransportField(local=true)
    public void setDuration(final Duration v){
        if(v == null){
            return;
        }
        // getAmount returns a Double, so this call resolves to setDuration(Double) rather than to
        // this overload. The amount is null when the Duration's amount text is empty, while the
        // unit is still set.
        this.setDuration(this.getAmount(v));
        this.setDurationUnit(v.getCategoryUnit());
    }

    public void setDurationUnit(GenericCategory v) {
        _durationUnit = v;
    }

    public void setInitialCheckTime(Date v) {
        _initialCheckTime = v;
    }

    public void setInpatientID(String v) {
        _inpatientID = v;
    }

    public void setIsFollowUpCheck(boolean v) {
        _isFollowUpCheck = v;
    }

    public void setIsSecondary(boolean v) {
        _isSecondary = v;
    }

    public void setOrderID(String v) {
        _orderID = v;
    }

    public void setOrderName(String v) {
        _orderName = v;
    }

    public void setPatientWeight(Double v) {
        _patientWeight = v;
    }

    public void setProgrammingTime(Date v) {
        _programmingTime = v;
    }

    public void setRate(Double v) {
        _rate = v;
    }

    public void setRateUnit(GenericCategory v) {
        _rateUnit = v;
    }

    public void setSentMedicationID(String v) {
        _sentMedicationID = v;
    }

    /**
     * The count is stored as given; no range is enforced here.
     */
    public void setSubsequentPackageCount(int v) {
        _subsequentPackageCount = v;
    }
}

/*
 * Holds the result of a CheckForPumpStart check, named by TransportClass for transport, as plain
 * fields with get/set pairs. The boxed Double, Integer and Date fields, the array and the object
 * references may be null when no value was set. The single boolean, isTimeout, defaults to false.
 */
/**
 * Response object from the CheckForPumpStart device check.
 */
@TransportClass(name = "Epic.Mobile.MAR.Devices.CheckForPumpStart.Response")
public static final class Response implements Serializable {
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
}
