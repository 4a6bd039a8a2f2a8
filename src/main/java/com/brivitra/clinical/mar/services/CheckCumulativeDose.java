/*
 * Builds a legacy server command that checks a new dose against cumulative dose limits. Request
 * carries the selected admin, every admin currently in the cart, the time of the check, the MAR
 * state and the proposed dose with its unit; Response returns two lists of warnings.
 * createCumulativeDoseCheckCall takes the cart and state from the MARSession, fills the command
 * field by field, sets RetainOwner and registers it with the pending-admins tracker before
 * returning it.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.CumulativeDoseWarningALT;
import com.brivitra.clinical.model.mar.CumulativeDoseWarningData;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;

import app.messages.LegacyServerCommand;
import app.legacy.server.messages.LegacyServerField;
import app.legacy.server.messages.LegacyServerMessage;
import app.messages.ServiceRequestTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class CheckCumulativeDose {

    @LegacyServerMessage(transportName = "MARCheckCumulativeDoseRequest")
    public static class Request {

        private Admin _admin;
        private ArrayList<Admin> _adminsInCart;
        private Date _instant;
        private State _state;
        private String _dose;
        private String _doseUnit;

        public Admin getAdmin() {
            return _admin;
        }

        /**
         * The cart admins travel under the transport name SelectedAdmins, so getter and setter
         * both carry it to keep the mapping on one field.
         */
        @LegacyServerField(transportName = "SelectedAdmins")
        public ArrayList<Admin> getAdminsInCart() {
            return _adminsInCart;
        }

        public String getDose() {
            return _dose;
        }

        public String getDoseUnit() {
            return _doseUnit;
        }

        public Date getInstant() {
            return _instant;
        }

        public State getState() {
            return _state;
        }

        public void setAdmin(Admin value) {
            _admin = value;
        }

        @LegacyServerField(transportName = "SelectedAdmins")
        public void setAdminsInCart(ArrayList<Admin> value) {
            _adminsInCart = value;
        }

        public void setDose(String value) {
            _dose = value;
        }

        public void setDoseUnit(String value) {
            _doseUnit = value;
        }

        public void setInstant(Date value) {
            _instant = value;
        }

        public void setState(State value) {
            _state = value;
        }
    }

    @LegacyServerMessage(transportName = "MARCheckCumulativeDoseResponse")
    public static class Response implements Serializable {

        /**
         * The ALT warning list starts empty while the data warning list starts null, so readers of
         * getCumulativeDoseWarningData must handle null when nothing was set.
         */
        private ArrayList<CumulativeDoseWarningALT> _cumulativeDoseWarningALT = new ArrayList<>();
        private ArrayList<CumulativeDoseWarningData> _cumulativeDoseWarningData;

        public ArrayList<CumulativeDoseWarningALT> getCumulativeDoseWarningALT() {
            return _cumulativeDoseWarningALT;
        }

        public ArrayList<CumulativeDoseWarningData> getCumulativeDoseWarningData() {
            return _cumulativeDoseWarningData;
        }

        public void setCumulativeDoseWarningALT(ArrayList<CumulativeDoseWarningALT> value) {
            _cumulativeDoseWarningALT = value;
        }

        public void setCumulativeDoseWarningData(ArrayList<CumulativeDoseWarningData> value) {
            _cumulativeDoseWarningData = value;
        }
    }


    public static LegacyServerCommand<Request, Response> createCumulativeDoseCheckCall(Connection connection, Dose newDose, MARSession session, Admin selectedAdmin, Date instant) {

        Request request = new Request();

        // Amount and unit are sent together only when the dose has a category unit; a dose without
        // a unit leaves both fields null, so the check runs without a proposed dose.
        if (newDose.getCategoryUnit() != null) {
            request.setDose(newDose.getAmount());
            request.setDoseUnit(newDose.getCategoryUnit().getValue());
        }

        request.setState(session.getMarState());
        // Copies the cart's admin values into a new list, so later changes to the cart do not
        // alter this request; the order follows the iteration order of the cart's admin map.
        request.setAdminsInCart(new ArrayList<>(session.getCart().getAdmins().values()));
        request.setAdmin(selectedAdmin);
        request.setInstant(instant);

        // The command is filled through setters rather than the constructor; connection, name,
        // request, response class and option are all set before tracking and return.
        LegacyServerCommand<Request,Response> command = new LegacyServerCommand<>();

        command.setConnection(connection);
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.CheckCumulativeDose");
        command.setRequest(request);
        command.setResponseClass(Response.class);
        command.setOptions(ConnectionOption.RetainOwner);

        ServiceRequestTracker.processingPendingAdmins(command).track("MARCheckCumulativeDoseRequest");

        return command;
    }
}
