/*
 * Requests flowsheet security, settings, the list of flowsheet IDs and a status code for one
 * patient, identified by eptID and eptDAT, through a LegacyServerCommand. fetch returns
 * immediately and the ServiceCallback receives the finished command. SettingsErrorCode carries a
 * numeric status inside a successful response, separate from any transport error on the command.
 * FlowsheetValidationClient converts the security and settings objects to entities and forwards
 * the IDs and code unchanged.
 */
package com.brivitra.clinical.flowsheets.datavalidate.communication;

import com.brivitra.clinical.model.Security;
import com.brivitra.clinical.model.Settings;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.util.ValueHolder;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import data.binding.core.api.TransportName;

import java.util.ArrayList;

/**
 * Invoke the 'GetSettingsAndFloIDs' service.
 */
public final class GetSettingsAndFloIDs {

    /**
     * Each constant carries an explicit integer, so the value seen through getValue does not
     * depend on declaration order. For example, NoRows is always 2 even if constants are
     * reordered. Adding a code means choosing a new unused number.
     */
    public static enum SettingsErrorCode implements ValueHolder<Integer> {
        NoError(0),

        NoSecurity(1),

        NoRows(2),

        NoTemplates(3);

        private final int _value;

        SettingsErrorCode(int value) {
            _value = value;
        }

        @Override
        public Integer getValue() {
            // The int field is autoboxed to Integer to satisfy ValueHolder<Integer>.
            return _value;
        }
    }

    /**
     * Sends only the patient identifiers. The flowsheet IDs come back in the response rather than
     * being supplied by the caller.
     */
    public static <Z extends CallContext> void fetch(Connection connection,
                                                     String eptId,
                                                     String eptDat,
                                                     Z user,
                                                     ServiceCallback<Request, Response, Z> callback) {

        Request request = new Request(eptId, eptDat);
        final Command<Request, Response> command =
                new LegacyServerCommand<>(connection,
                        "urn:epicsystems-com:EpicOnHand.2016.Services.Rover.Flowsheets.GetSettingsAndFloIDs",
                        request,
                        Response.class);
        ServiceRequestTracker.forCommand(command).setRequestName("FSGetSettingsAndFloIDsRequest");
        command.beginExecute(user, callback);
    }

    @TransportName(transportName = "FSGetSettingsAndFloIDsResponse")
    public static class Response {
        private SettingsErrorCode _errorCode;
        /**
         * This list is passed to SettingsCallback.onSettingsLoaded as is, without conversion or
         * copying.
         */
        private ArrayList<String> _floIDs;
        private Security _flowsheetSecurity;
        private Settings _flowsheetSettings;

        public SettingsErrorCode getErrorCode() {
            return _errorCode;
        }

        public ArrayList<String> getFloIDs() {
            return _floIDs;
        }

        public Security getFlowsheetSecurity() {
            return _flowsheetSecurity;
        }

        public Settings getFlowsheetSettings() {
            return _flowsheetSettings;
        }

        public void setErrorCode(SettingsErrorCode errorCode) {
            _errorCode = errorCode;
        }

        public void setFloIDs(ArrayList<String> floIds) {
            _floIDs = floIds;
        }

        public void setFlowsheetSecurity(Security flowsheetSecurity) {
            _flowsheetSecurity = flowsheetSecurity;
        }

        public void setFlowsheetSettings(Settings flowsheetSettings) {
            _flowsheetSettings = flowsheetSettings;
        }
    }

    @TransportName(transportName = "FSGetSettingsAndFloIDsRequest")
    public static class Request {
        private String _eptID;
        private String _eptDAT;

        /**
         * Leaves both identifiers null so the request can be filled through the setters.
         */
        @SuppressWarnings("unused")
        public Request() {
        }

        public Request(String eptId, String eptDat) {
            _eptID = eptId;
            _eptDAT = eptDat;
        }

        /**
         * Returns <b>eptDAT</b>.
         */
        public String getEptDAT() {
            return _eptDAT;
        }

        /**
         * Returns <b>eptID</b>.
         */
        public String getEptID() {
            return _eptID;
        }

        /**
         * Sets <b>eptDAT</b>.
         */
        public void setEptDAT(String eptDat) {
            _eptDAT = eptDat;
        }

        /**
         * Sets <b>eptID</b>.
         */
        @SuppressWarnings("unused")
        public void setEptID(String eptId) {
            _eptID = eptId;
        }
    }
}
