/*
 * Loads, unloads or saves the pumps of the patient's MAR state on the server
 * (Epic.Mobile.MAR.Devices.LoadOrUnloadDevices): the patient and inpatient record, the action, the
 * scanned pump, the order and the administration time go out; the reply says whether it worked,
 * with a title and message to show when it did not, the start times the pumps' association may
 * take and the server's time.
 */
package com.brivitra.clinical.model.mar.devices.services;

import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;

import java.io.Serializable;
import java.util.Date;

public final class LoadOrUnloadDevices {

    public static final String COMMAND_NAME = "Epic.Mobile.MAR.Devices.LoadOrUnloadDevices";

    private LoadOrUnloadDevices() {
    }

    /**
     * The command for the action on the state's pumps; the caller begins it.
     */
    public static Command<Request, Response> getCommand(Connection connection, State marState, DeviceLoadAction action,
                                                        String deviceID, String orderID) {
        return getCommand(connection, marState, action, deviceID, orderID, null);
    }

    /**
     * The same, for the pumps as they stood at the given administration time.
     */
    public static Command<Request, Response> getCommand(Connection connection, State marState, DeviceLoadAction action,
                                                        String deviceID, String orderID, Date administrationTime) {
        Request request = new Request();
        request._patientID = marState.getEptID();
        request._patientDAT = marState.getEptDAT();
        request._inpatientDataID = marState.getInpID();
        request._action = action;
        request._deviceID = deviceID;
        request._orderID = orderID;
        request._administrationTime = administrationTime;
        return new Command<>(connection, COMMAND_NAME, request, Response.class);
    }

    public static class Request implements Serializable {
        private String _patientID;
        private String _patientDAT;
        private String _inpatientDataID;
        private DeviceLoadAction _action;
        private String _deviceID;
        private String _orderID;
        private Date _administrationTime;

        public DeviceLoadAction getAction() {
            return _action;
        }
    }

    public static class Response implements Serializable {
        private boolean _isSuccessful;
        private String _title;
        private String _message;
        private Date _minimumAssociationTime;
        private Date _maximumAssociationTime;
        private Date _currentServerTime;

        public boolean getIsSuccessful() {
            return _isSuccessful;
        }

        public String getTitle() {
            return _title;
        }

        public String getMessage() {
            return _message;
        }

        /**
         * @return the earliest start time the pump's association may take.
         */
        public Date getMinimumAssociationTime() {
            return _minimumAssociationTime;
        }

        /**
         * @return the latest start time the pump's association may take.
         */
        public Date getMaximumAssociationTime() {
            return _maximumAssociationTime;
        }

        /**
         * @return the server's time when it answered.
         */
        public Date getCurrentServerTime() {
            return _currentServerTime;
        }
    }
}
