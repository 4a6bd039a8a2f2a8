/*
 * Builds a legacy server command that converts an administration's rate into a dose. Request adds
 * rate and rate unit to the shared AdminDoseDetails fields, and Response exposes
 * DoseRecalculation's recalculated value and unit under dose names. The factory method fills the
 * request from the admin's medication and the MAR state, sets the connection option, registers the
 * command with the pending-admins tracker and returns it to the caller.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.model.CategoryValue;

import app.messages.LegacyServerCommand;
import app.legacy.server.messages.LegacyServerMessage;
import app.messages.ServiceRequestTracker;

public class CalcDoseFromRate {

    @LegacyServerMessage(transportName = "MARCalcDoseFromRateRequest")
    public static class Request extends AdminDoseDetails {

        private String _rate;
        private String _rateUnit;

        public String getRate() {
            return _rate;
        }

        public String getRateUnit() {
            return _rateUnit;
        }

        public void setRate(String value) {
            _rate = value;
        }

        public void setRateUnit(String value) {
            _rateUnit = value;
        }
    }


    @LegacyServerMessage(transportName = "MARCalcDoseFromRateResponse")
    public static class Response extends DoseRecalculation {

        /**
         * Dose and dose unit are aliases over the inherited recalculated value and unit, so both
         * names read and write the same data.
         */
        public String getDose() {
            return getRecalculatedValue();
        }

        public String getDoseUnit() {
            return getRecalculatedUnit();
        }

        public void setDose(String value) {
            setRecalculatedValue(value);
        }

        public void setDoseUnit(String value) {
            setRecalculatedUnit(value);
        }
    }


    public static LegacyServerCommand<Request, Response> createDoseFromRateCall(Connection conn, Rate rate, State marState, Admin admin, CategoryValue doseUnit) {

        Request req = new Request();
        req.setOrderID(admin.getMedication().getOrderID());
        req.setRate(rate.getAmount());
        // The rate unit is required: a rate whose category unit is null raises a
        // NullPointerException here, while a null doseUnit below just leaves the request's dose
        // unit unset.
        req.setRateUnit(rate.getCategoryUnit().getValue());

        if (doseUnit != null) {
            req.setDoseUnit(doseUnit.getValue());
        }

        // Weight, weight time, order attribute and order ID all come from the same medication
        // object, so admin.getMedication() must not be null.
        req.setWeightInKg(admin.getMedication().getWeightKg());
        req.setWeightInstant(admin.getMedication().getWeightTime());
        req.setState(marState);
        req.setOrderAttribute(admin.getMedication().getOrderAttribute());


        LegacyServerCommand<Request, Response> cmd = new LegacyServerCommand<>(conn, "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.CalculateDoseFromRate", req, Response.class);
        cmd.setOptions(ConnectionOption.RetainOwner);

        // The tracker label matches the request's transport name, which keeps this call grouped
        // with other pending-admin requests of the same kind.
        ServiceRequestTracker.processingPendingAdmins(cmd).track("MARCalcDoseFromRateRequest");

        return cmd;
    }
}
