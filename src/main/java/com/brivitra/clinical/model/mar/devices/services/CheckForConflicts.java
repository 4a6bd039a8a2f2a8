/*
 * Checks a proposed pump association for conflicts (Epic.Mobile.MAR.Devices.CheckForConflicts):
 * the patient, the pump, the order, the association's times and channel, the conflict and action
 * being answered go out; the reply gives the alert's title and message, the conflicting
 * association, the choices to offer, and a warning about an infusion the pump already runs.
 */
package com.brivitra.clinical.model.mar.devices.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Only a namespace for the command's Request and Response; the private constructor below keeps
 * anyone from creating an instance.
 */
public final class CheckForConflicts {

    private CheckForConflicts() {
    }

    /**
     * Written through setters only: nothing in the shown code reads its fields back, so each value
     * goes out as last set, and a field never set goes out as null or false.
     */
    public static class Request implements Serializable {
        private String _patientID;
        private String _patientDAT;
        private String _inpatientDataID;
        private String _deviceID;
        private String _orderID;
        /**
         * The proposed association's start and end; each Date is stored as given, so changing the
         * same Date object before sending changes what is sent.
         */
        private Date _associationTime;
        private Date _disassociationTime;
        /**
         * When answering an alert, these hold the conflict kind and the AlertAction the user chose
         * from an earlier reply; both stay null on a check that answers nothing.
         */
        private ConflictType _conflictType;
        private ChannelType _channelType;
        private AssociationType _associationType;
        private AlertAction _action;
        private String _doseUnit;
        /**
         * Both flags start false, so running-infusion checks and the reset of dirty pumps are
         * asked for only when a caller turns them on.
         */
        private boolean _shouldPerformRunningInfusionChecks;
        private boolean _resetDirtyPumps;

        public void setPatientID(String patientID) {
            _patientID = patientID;
        }

        public void setPatientDAT(String patientDAT) {
            _patientDAT = patientDAT;
        }

        public void setInpatientDataID(String inpatientDataID) {
            _inpatientDataID = inpatientDataID;
        }

        public void setDeviceID(String deviceID) {
            _deviceID = deviceID;
        }

        public void setOrderID(String orderID) {
            _orderID = orderID;
        }

        public void setAssociationTime(Date associationTime) {
            _associationTime = associationTime;
        }

        public void setDisassociationTime(Date disassociationTime) {
            _disassociationTime = disassociationTime;
        }

        public void setConflictType(ConflictType conflictType) {
            _conflictType = conflictType;
        }

        public void setChannelType(ChannelType channelType) {
            _channelType = channelType;
        }

        public void setAssociationType(AssociationType associationType) {
            _associationType = associationType;
        }

        public void setAction(AlertAction action) {
            _action = action;
        }

        public void setDoseUnit(String doseUnit) {
            _doseUnit = doseUnit;
        }

        public void setShouldPerformRunningInfusionChecks(boolean shouldPerform) {
            _shouldPerformRunningInfusionChecks = shouldPerform;
        }

        public void setResetDirtyPumps(boolean resetDirtyPumps) {
            _resetDirtyPumps = resetDirtyPumps;
        }
    }

    public static class Response implements Serializable {
        private String _title;
        private String _message;
        private ConflictDetail _conflictDetail;
        private List<AlertAction> _actions;
        private DeviceRunningInfusionWarning _runningInfusionWarning;

        public String getTitle() {
            return _title;
        }

        public String getMessage() {
            return _message;
        }

        /**
         * @return whether the server found conflicts to settle: it then offers one action each.
         */
        public boolean hasConflicts() {
            // A null list and an empty one both count as no conflicts, even if a title or message
            // came back.
            return _actions != null && !_actions.isEmpty();
        }

        public ConflictDetail getConflictDetail() {
            return _conflictDetail;
        }

        /**
         * Never null: with no actions a new empty list comes back on each call, so adding to it
         * leaves the response unchanged.
         */
        public List<AlertAction> getActions() {
            return _actions != null ? _actions : new ArrayList<AlertAction>();
        }

        /**
         * Returned as stored, with no default substituted, so it is null unless the reply set it.
         */
        public DeviceRunningInfusionWarning getRunningInfusionWarning() {
            return _runningInfusionWarning;
        }
    }
}
