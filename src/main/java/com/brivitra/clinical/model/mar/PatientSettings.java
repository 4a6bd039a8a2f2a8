/*
 * The patient's MAR settings as the MAR load gives them.
 */
package com.brivitra.clinical.model.mar;

import java.util.Date;
import com.brivitra.clinical.model.DataRequirement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PatientSettings implements Serializable {
    private boolean _requirePatientScanLast;
    private HashMap<String, Action> _actions = new HashMap<>();
    private HashMap<String, ArrayList<AlertType>> _overrideExcludeActions = new HashMap<>();
    private boolean _requirePatientID;
    private boolean _requireRxMessageReason;
    private boolean _reqScanDeviceReason;
    private RxAlertOverrideRequirement _requireIntOverrideReason = RxAlertOverrideRequirement.Undefined;
    private boolean _requireManualEditReason;
    private String _restrictReschedulingMessage;
    private boolean _documentForAnotherTriggersCosign;
    private HashMap<String, String> _encounterNames = new HashMap<>();
    private boolean _compReasonsExist;
    private boolean _showActionsInPatScanAlert;
    private boolean _requireMedRoomValidation;
    private int _interruptionDuration;
    /**
     * How much a linked line (the LDA an admin is given through) is asked for.
     */
    private DataRequirement _linkedLineConfig;
    private ArrayList<LotRecord> _lotNumbers;
    private boolean _allowIVPumps;
    private boolean _canDocumentCrossEncounterAdministrations = true;
    private boolean _canEditMARHold;
    private boolean _canRNVerify;
    private String _defaultDifferentRate;
    private Date _earliestChartDate;
    private int _lookbackHours;
    private int _futureLookupHours;
    private boolean _freeTextLotNumber;
    private boolean _hasPharmacy;
    private boolean _hasValidCPR;
    private boolean _isFirstSignRequired;
    private boolean _singleSignRequired;
    private int _lowerTimeLimitSeconds;
    private int _upperTimeLimitSeconds;
    private boolean _overrideDoseRateEditCheck;
    private String _patientDobString;
    private String _patientLegalName;
    private String _patientPreferredName;
    private String _patientMRN;
    private boolean _popupNewInteractionsForm;
    private boolean _rNAuthRequired;
    private boolean _requireOffScheduleReason;
    private boolean _requireWrongDoseReason;
    private int _restrictReschedulingFD;
    private boolean _useCurInst;
    private boolean _orderDetailsToPump;
    private HashMap<AdminFieldType, DataRequirement> _fieldRequirements = new HashMap<>();
    private HashMap<String, HashMap<AdminFieldType, DataRequirement>> _routeFieldRequirements = new HashMap<>();

    /**
     * @return whether the patient is scanned after the medications rather than first.
     */
    public boolean getRequirePatientScanLast() {
        return _requirePatientScanLast;
    }

    /**
     * @return the MAR actions the user may document, by value.
     */
    public HashMap<String, Action> getActions() {
        return _actions;
    }

    /**
     * @return for each action (by value) the alert types it needs no override reason for.
     */
    public HashMap<String, ArrayList<AlertType>> getOverrideExcludeActions() {
        return _overrideExcludeActions;
    }

    /**
     * @return whether the patient's ID is asked for when the patient scan is overridden.
     */
    public boolean getRequirePatientID() {
        return _requirePatientID;
    }

    /**
     * @return whether a reason is asked for when the device (pump) scan is skipped.
     */
    public boolean getReqScanDeviceReason() {
        return _reqScanDeviceReason;
    }

    /**
     * @return what overriding an interaction (Rx) alert asks for, for every alert of the patient.
     */
    public RxAlertOverrideRequirement getRequireIntOverrideReason() {
        return _requireIntOverrideReason;
    }

    /**
     * @return whether editing a scanned value asks for a reason.
     */
    public boolean getRequireManualEditReason() {
        return _requireManualEditReason;
    }

    /**
     * @return the message shown when rescheduling an admin is restricted.
     */
    public String getRestrictReschedulingMessage() {
        return _restrictReschedulingMessage;
    }

    /**
     * @return whether documenting for another user asks that user to co-sign.
     */
    public boolean getDocumentForAnotherTriggersCosign() {
        return _documentForAnotherTriggersCosign;
    }

    /**
     * @return the names of the patient's encounters (a related contact's order's), by DAT.
     */
    public HashMap<String, String> getEncounterNames() {
        return _encounterNames;
    }

    /**
     * @return whether giving a dose on a completed order (or one with no admins left) asks for a
     *         reason and offers other actions.
     */
    public boolean getCompReasonsExist() {
        return _compReasonsExist;
    }

    /**
     * @return whether the patient-not-scanned alert offers other actions.
     */
    public boolean getShowActionsInPatScanAlert() {
        return _showActionsInPatScanAlert;
    }

    /**
     * @return whether the cart's admins are validated in the med room before they are given.
     */
    public boolean getRequireMedRoomValidation() {
        return _requireMedRoomValidation;
    }

    /**
     * @return the interruption duration in seconds (0: no interruption recovery).
     */
    public int getInterruptionDuration() {
        return _interruptionDuration;
    }

    /**
     * @return what documenting an admin asks of each field; a field not named asks nothing.
     */
    public HashMap<AdminFieldType, DataRequirement> getFieldRequirements() {
        return _fieldRequirements;
    }

    /**
     * @return for a route (by value), the field requirements that differ from the others.
     */
    public HashMap<String, HashMap<AdminFieldType, DataRequirement>> getRouteFieldRequirements() {
        return _routeFieldRequirements;
    }

    /**
     * @return the immunization lots on hand; null when the MAR gives none.
     */
    public ArrayList<LotRecord> getLotNumbers() {
        return _lotNumbers;
    }

    /**
     * @return whether a message to pharmacy needs a reason (when reasons are set up).
     */
    public boolean getRequireRxMessageReason() {
        return _requireRxMessageReason;
    }

    public boolean getAllowIVPumps() { return _allowIVPumps; }
    public boolean getCanDocumentCrossEncounterAdministrations() { return _canDocumentCrossEncounterAdministrations; }
    public boolean getCanEditMARHold() { return _canEditMARHold; }
    public boolean getCanRNVerify() { return _canRNVerify; }
    public String getDefaultDifferentRate() { return _defaultDifferentRate; }
    public Date getEarliestChartDate() { return _earliestChartDate; }
    public boolean getFreeTextLotNumber() { return _freeTextLotNumber; }
    public boolean getHasPharmacy() { return _hasPharmacy; }
    public boolean getHasValidCPR() { return _hasValidCPR; }
    public boolean getIsFirstSignRequired() { return _isFirstSignRequired; }
    public boolean getSingleSignRequired() { return _singleSignRequired; }
    public int getLowerTimeLimitSeconds() { return _lowerTimeLimitSeconds; }
    public int getUpperTimeLimitSeconds() { return _upperTimeLimitSeconds; }
    public boolean getOverrideDoseRateEditCheck() { return _overrideDoseRateEditCheck; }
    public String getPatientDobString() { return _patientDobString; }
    public String getPatientLegalName() { return _patientLegalName; }
    public String getPatientPreferredName() { return _patientPreferredName; }
    public String getPatientMRN() { return _patientMRN; }
    public boolean getPopupNewInteractionsForm() { return _popupNewInteractionsForm; }
    public boolean getRNAuthRequired() { return _rNAuthRequired; }
    public boolean getRequireOffScheduleReason() { return _requireOffScheduleReason; }
    public boolean getRequireWrongDoseReason() { return _requireWrongDoseReason; }
    public int getRestrictReschedulingFD() { return _restrictReschedulingFD; }
    public boolean getUseCurInst() { return _useCurInst; }

    /**
     * @return the earliest time an admin may be charted at with the action: the earliest chart
     *         date, moved back by the lookback hours for an action that gives the med.
     */
    public Date getEarliestChartDateIncludingLookback(Action action) {
        if (_earliestChartDate == null || action == null || !action.isGiven()) {
            return _earliestChartDate;
        }
        return new Date(_earliestChartDate.getTime() - _lookbackHours * 3600000L);
    }

    /**
     * @return the latest time an admin may be charted at: now plus the future lookup hours.
     */
    public Date getFutureLookupDate(Action action) {
        return new Date(System.currentTimeMillis() + _futureLookupHours * 3600000L);
    }

    /**
     * @return whether the order's details may go to a pump for an admin at that time: the
     *         setting is on and the time is not in the past (unless allowed).
     */
    public boolean canOrderDetailsBeSentToPump(Date adminTime, boolean allowPast) {
        return _orderDetailsToPump && (allowPast || adminTime == null || !adminTime.before(new Date(System.currentTimeMillis() - _lowerTimeLimitSeconds * 1000L)));
    }

    public DataRequirement getLinkedLineConfig() {
        return _linkedLineConfig == null ? DataRequirement.None : _linkedLineConfig;
    }

    // --- blood (MAR 2)

    private boolean _useScannedTimeForBlood;

    /**
     * @return whether the time a blood unit was scanned is offered as the administration time.
     */
    public boolean getUseScannedTimeForBlood() {
        return _useScannedTimeForBlood;
    }
}
