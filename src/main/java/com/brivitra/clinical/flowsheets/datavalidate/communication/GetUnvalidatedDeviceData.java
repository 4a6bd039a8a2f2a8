/*
 * Fetches device readings that have not yet been validated, along with device associations and
 * flowsheet IDs, for one patient and a time interval. Unlike the legacy calls in this package, it
 * builds a plain Command addressed by a dotted service name and sets connection options. It
 * registers no tracker request name, and its messages use MessageName annotations and implement
 * Serializable. FlowsheetValidationClient passes the whole Response to its callback without
 * converting it.
 */
package com.brivitra.clinical.flowsheets.datavalidate.communication;

import com.brivitra.clinical.model.flowsheets.datavalidate.Association;
import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.serialization.MessageName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Invoke the 'Epic.Mobile.Devices.GetUnvalidatedDeviceData' service.
 */
public final class GetUnvalidatedDeviceData {

    /**
     * The value passed as encounterId fills the request's eptID field; FlowsheetValidationClient
     * supplies its eptId here. intervalSeconds is forwarded unchanged, with no range check.
     */
    public static <Z extends CallContext> void fetch(Connection connection,
                                                     String encounterId,
                                                     String eptDat,
                                                     List<String> floIds,
                                                     int intervalSeconds,
                                                     Z user,
                                                     ServiceCallback<Request, Response, Z> callback) {

        // Copying floIds into a new ArrayList gives the request its own list, so later edits to
        // the caller's list do not reach it. A null floIds throws NullPointerException here,
        // before any command is created.
        Request request = new Request(encounterId, eptDat, new ArrayList<>(floIds), intervalSeconds);
        Command<Request, Response> command =
                new Command<>(connection,
                        "Epic.Mobile.Devices.GetUnvalidatedDeviceData",
                        request,
                        Response.class);
        // SuppressConnectionErrors and RetainOwner are set on the command before beginExecute. No
        // ServiceRequestTracker naming is applied, unlike the LegacyServerCommand calls.
        command.setOptions(ConnectionOption.SuppressConnectionErrors, ConnectionOption.RetainOwner);
        command.beginExecute(user, callback);
    }

    @MessageName(name = "Epic.Mobile.Devices.GetUnvalidatedDeviceData.Response")
    public static final class Response implements Serializable {
        private ArrayList<Association> _associations;
        private ArrayList<String> _floIDs;
        private ArrayList<DeviceData> _unvalidatedDeviceData;

        public ArrayList<Association> getAssociations() {
            return _associations;
        }

        public ArrayList<String> getFloIDs() {
            return _floIDs;
        }

        public ArrayList<DeviceData> getUnvalidatedDeviceData() {
            return _unvalidatedDeviceData;
        }

        public void setAssociations(ArrayList<Association> associations) {
            _associations = associations;
        }

        public void setFloIDs(ArrayList<String> floIds) {
            _floIDs = floIds;
        }

        public void setUnvalidatedDeviceData(ArrayList<DeviceData> unvalidatedDeviceData) {
            _unvalidatedDeviceData = unvalidatedDeviceData;
        }
    }

    @MessageName(name = "Epic.Mobile.Devices.GetUnvalidatedDeviceData.Request")
    public static final class Request implements Serializable {
        private String _eptID;
        private String _eptDAT;
        private ArrayList<String> _floIDs;
        /**
         * Defaults to 0 when the request is built through the no-argument constructor and
         * setIntervalSeconds is never called.
         */
        private int _intervalSeconds;

        public Request() {
        }

        public Request(String eptId, String eptDat, ArrayList<String> floIds, int intervalSeconds) {
            _eptID = eptId;
            _eptDAT = eptDat;
            _floIDs = floIds;
            _intervalSeconds = intervalSeconds;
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
         * Returns <b>floIDs</b>.
         */
        public ArrayList<String> getFloIDs() {
            return _floIDs;
        }

        /**
         * Returns <b>intervalSeconds</b>.
         */
        public int getIntervalSeconds() {
            return _intervalSeconds;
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

        /**
         * Sets <b>floIDs</b>.
         */
        public void setFloIDs(ArrayList<String> floIds) {
            _floIDs = floIds;
        }

        /**
         * Sets <b>intervalSeconds</b>.
         */
        public void setIntervalSeconds(int intervalSeconds) {
            _intervalSeconds = intervalSeconds;
        }
    }
}
