/*
 * Defines the request and reply for saving an ALT entry through a legacy server command, plus
 * saveAlt, which sends it. saveAlt builds a LegacyServerCommand from the connection, the service
 * URN and the two classes. It fills the request instance obtained from the command with every
 * argument, names the request for ServiceRequestTracker, and then calls beginExecute. The State
 * used here is the mar model's State, not the worklist State used by the other requests in this
 * package.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import data.binding.core.api.TransportName;

import java.util.ArrayList;

public class FileALT {
    /**
     * This service URN is shared by every saveAlt call and is passed to the command as its name.
     */
    private static String saveAltUrn = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.SaveALT";

    @TransportName(transportName = "TLFileALTRequest")
    public static class FileALTRequest {
        private String _action;
        private String _alertType;
        private String _barcode;
        private String _comment;
        /**
         * getOrderIDs returns this same list, so changes the caller makes after setting it also
         * change the request.
         */
        private ArrayList<String> _orderIDs;
        private String _reason;
        private String _source;
        private State _state;

        public String getAction() {
            return this._action;
        }

        public String getAlertType() {
            return this._alertType;
        }

        public String getBarcode() {
            return this._barcode;
        }

        public String getComment() {
            return this._comment;
        }

        public ArrayList<String> getOrderIDs() {
            return this._orderIDs;
        }

        public String getReason() {
            return this._reason;
        }

        public String getSource() {
            return this._source;
        }

        public State getState() {
            return this._state;
        }

        public void setAction(String action) {
            this._action = action;
        }

        public void setAlertType(String alertType) {
            this._alertType = alertType;
        }

        public void setBarcode(String barcode) {
            this._barcode = barcode;
        }

        public void setComment(String comment) {
            this._comment = comment;
        }

        public void setOrderIDs(ArrayList<String> orderIDs) {
            this._orderIDs = orderIDs;
        }

        public void setReason(String reason) {
            this._reason = reason;
        }

        public void setSource(String source) {
            this._source = source;
        }

        public void setState(State state) {
            this._state = state;
        }
    }

    /**
     * The reply type has no fields, so nothing is read back from it.
     */
    @TransportName(transportName = "TLFileALTResponse")
    public static class FileALTResponse {
    }

    public static <Owner extends CallContext> void saveAlt(Connection connection, Owner owner, ServiceCallback<FileALTRequest, FileALTResponse, Owner> serviceCallback, String action, String alertType, String barcode, String comment, ArrayList<String> orderIDs, String reason, String source, State state) {
        Command<FileALTRequest, FileALTResponse> command = new LegacyServerCommand<>(connection, saveAltUrn, FileALTRequest.class, FileALTResponse.class);
        // The request is taken from the command rather than built here, so the fields set below
        // land in the request object the command holds.
        FileALTRequest request = command.getRequest();
        request.setAction(action);
        request.setAlertType(alertType);
        request.setBarcode(barcode);
        request.setComment(comment);
        request.setOrderIDs(orderIDs);
        request.setReason(reason);
        request.setSource(source);
        request.setState(state);
        // Filling and naming the request both happen before beginExecute, so the command is
        // started with a complete, labelled request.
        ServiceRequestTracker.forCommand(command).setRequestName("FileALTRequest");
        command.beginExecute(owner, serviceCallback);
    }
}
