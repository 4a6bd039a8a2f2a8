/*
 * Builds a row-definitions request from a patient's eptID and eptDAT and a list of flowsheet IDs,
 * then sends it asynchronously through a LegacyServerCommand. fetch returns before any reply
 * arrives, and the ServiceCallback later receives the finished command with either an error or a
 * Response. The Response holds a map of RowDef keyed by string. Request and Response are plain
 * bean carriers whose TransportName values match the request name given to the tracker.
 */
package com.brivitra.clinical.flowsheets.datavalidate.communication;

import com.brivitra.clinical.model.flowsheets.RowDef;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import data.binding.core.api.TransportName;

import java.util.HashMap;
import java.util.List;

/**
 * Invoke 'GetFlowsheetRowDefinitions' service.
 */
public final class GetRowDefinitions {

    /**
     * The floIds list is stored in the Request by reference, not copied, so changes the caller
     * makes to it later are visible through the request. GetUnvalidatedDeviceData, by contrast,
     * copies its list.
     */
    public static <Z extends CallContext> void fetch(Connection connection, String eptId, String eptDat, List<String> floIds,
                                                     Z user, ServiceCallback<Request, Response, Z> callback) {

        Request request = new Request(eptId, eptDat, floIds);
        final Command<Request, Response> command =
                new LegacyServerCommand<>(connection,
                        "urn:epicsystems-com:EpicOnHand.2016.Services.Rover.Flowsheets.GetFlowsheetRowDefinitions",
                        request,
                        Response.class);
        // This name is the same string as the Request's TransportName annotation, so keep the two
        // in step when renaming either one.
        ServiceRequestTracker.forCommand(command).setRequestName("FSGetFlowsheetRowDefinitionsRequest");
        // Starts the call and returns at once. The callback receives the same command object,
        // carrying either the response or an error.
        command.beginExecute(user, callback);
    }

    @TransportName(transportName = "FSGetFlowsheetRowDefinitionsResponse")
    public static class Response {
        /**
         * FlowsheetValidationClient turns each entry into a RowEntity, passing the map key to the
         * conversion, so keys must stay meaningful as row identifiers.
         */
        private HashMap<String, RowDef> _rowDefinitions;

        public HashMap<String, RowDef> getRowDefinitions() {
            return _rowDefinitions;
        }

        public void setRowDefinitions(HashMap<String, RowDef> rowDefinitions) {
            _rowDefinitions = rowDefinitions;
        }
    }

    @TransportName(transportName = "FSGetFlowsheetRowDefinitionsRequest")
    public static class Request {
        private String _eptID;
        private String _eptDAT;
        private List<String> _floIDs;

        /**
         * Leaves every field null so a request can be built empty and filled through the setters.
         */
        public Request() {
        }

        public Request(String eptId, String eptDat, List<String> floIds) {
            _eptID = eptId;
            _eptDAT = eptDat;
            _floIDs = floIds;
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

        public List<String> getFloIDs() {
            return _floIDs;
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
        public void setEptID(String eptId) {
            _eptID = eptId;
        }

        public void setFloIDs(List<String> floIds) {
            _floIDs = floIds;
        }
    }
}
