/*
 * Builds a legacy server command that converts a dose into a rate, the reverse of
 * CalcDoseFromRate. Request adds dose, volume and patient, frequency and medication identifiers to
 * AdminDoseDetails, and Response maps DoseRecalculation's recalculated value and unit onto rate
 * names. createRateFromDoseCall takes the patient data from the MARSession, the order data from
 * the admin's medication, sets RetainOwner, registers the command with the pending-admins tracker
 * and returns it for the caller to run.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;

import app.messages.LegacyServerCommand;
import app.legacy.server.messages.LegacyServerMessage;
import app.messages.ServiceRequestTracker;

public class CalcRateFromDose {

    @LegacyServerMessage(transportName = "MARCalcRateFromDoseRequest")
    public static class Request extends AdminDoseDetails {

        /**
         * All values are held as strings, including dose and volume, so no numeric parsing or unit
         * checks happen in this class.
         */
        private String _dose;
        private String _eptDAT;
        private String _eptID;
        private String _frequencyID;
        private String _medicationID;
        private String _volume;

        public String getDose() {
            return _dose;
        }

        public String getEptDAT() {
            return _eptDAT;
        }

        public String getEptID() {
            return _eptID;
        }

        public String getFrequencyID() {
            return _frequencyID;
        }

        public String getMedicationID() {
            return _medicationID;
        }

        public String getVolume() {
            return _volume;
        }

        public void setDose(String value) {
            _dose = value;
        }

        public void setEptDAT(String value) {
            _eptDAT = value;
        }

        public void setEptID(String value) {
            _eptID = value;
        }

        public void setFrequencyID(String value) {
            _frequencyID = value;
        }

        public void setMedicationID(String value) {
            _medicationID = value;
        }

        public void setVolume(String value) {
            _volume = value;
        }
    }


    @LegacyServerMessage(transportName = "MARCalcRateFromDoseResponse")
    public static class Response extends DoseRecalculation {

        /**
         * Rate and rate unit read and write the inherited recalculated fields, so a response
         * filled through either set of names gives the same values.
         */
        public String getRate() {
            return getRecalculatedValue();
        }

        public String getRateUnit() {
            return getRecalculatedUnit();
        }

        public void setRate(String value) {
            setRecalculatedValue(value);
        }

        public void setRateUnit(String value) {
            setRecalculatedUnit(value);
        }
    }


    public static LegacyServerCommand<Request, Response> createRateFromDoseCall(Connection conn, Dose dose, MARSession session, Admin admin) {

        Request req = new Request();
        // The dose amount is always sent, even when the dose has no unit.
        req.setDose(dose.getAmount());

        // Only the unit is guarded: when the dose has no category unit, the amount goes out with
        // the dose unit left unset instead of failing.
        if (dose.getCategoryUnit() != null) {
            req.setDoseUnit(dose.getCategoryUnit().getValue());
        }

        // The encounter and MAR state are read from the session, so both must be present; a
        // missing one raises a NullPointerException before the command is built.
        req.setEptDAT(session.getEncounter().getDAT());
        req.setEptID(session.getMarState().getEptID());
        req.setFrequencyID(admin.getMedication().getFrequencyID());
        // The medication ID sent is the medication's ErxID, not its order ID, which goes
        // separately into the order ID field.
        req.setMedicationID(admin.getMedication().getErxID());
        req.setOrderID(admin.getMedication().getOrderID());
        req.setVolume(admin.getMedication().getVolume());
        req.setWeightInKg(admin.getMedication().getWeightKg());
        req.setWeightInstant(admin.getMedication().getWeightTime());
        // The same MAR state that supplied the patient ID above is attached as the request's
        // state, so both describe one patient.
        req.setState(session.getMarState());
        req.setOrderAttribute(admin.getMedication().getOrderAttribute());

        LegacyServerCommand<Request, Response> cmd = new LegacyServerCommand<>(conn, "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.CalculateRateFromDose", req, Response.class);
        cmd.setOptions(ConnectionOption.RetainOwner);

        // The tracker label is the request's transport name, matching the tracking done for the
        // dose-from-rate call.
        ServiceRequestTracker.processingPendingAdmins(cmd).track("MARCalcRateFromDoseRequest");

        return cmd;
    }
}
