/*
 * Matches a scanned or typed pump barcode for an infusion order (Epic.Mobile.MAR.Devices.
 * MatchPumpBarcode): the barcode, the order, the administration time and whether it was scanned
 * go out with the patient; the reply names the pump, its channels and their logged start times,
 * whether it is live and already associated, or the error to show.
 */
package com.brivitra.clinical.model.mar.devices.services;

import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public final class DeviceMatchPumpBarcode {

    /**
     * Sent as the name of each Command that getCommand builds.
     */
    public static final String COMMAND_NAME = "Epic.Mobile.MAR.Devices.MatchPumpBarcode";

    /**
     * Only static members: getCommand and the two message types.
     */
    private DeviceMatchPumpBarcode() {
    }

    /**
     * The command matching the barcode; the caller begins it.
     */
    public static Command<Request, Response> getCommand(Connection connection, String barcode, String orderID, Date administrationTime,
                                                        boolean isScan, MARSession session) {
        // Mixes the caller's arguments with the patient taken from the session: the patient ID,
        // DAT and inpatient record ID come from the session's MAR state. A null session, or a null
        // MAR state, throws NullPointerException before any command is made.
        Request request = new Request();
        request._barcode = barcode;
        request._orderID = orderID;
        request._administrationTime = administrationTime;
        request._isScan = isScan;
        // Read when getCommand runs: the request keeps these strings, so a later change to the
        // session's state does not reach a command already built.
        request._patientID = session.getMarState().getEptID();
        request._patientDAT = session.getMarState().getEptDAT();
        request._inpatientDataID = session.getMarState().getInpID();
        // Response.class matches the command's second type parameter.
        return new Command<>(connection, COMMAND_NAME, request, Response.class);
    }

    /**
     * getCommand fills these private fields directly, which the enclosing class may do; outside
     * it, only the barcode and the scan flag can be read back, and nothing can be set.
     */
    public static class Request implements Serializable {
        private String _barcode;
        private String _orderID;
        private Date _administrationTime;
        private boolean _isScan;
        private String _patientID;
        private String _patientDAT;
        private String _inpatientDataID;

        public String getBarcode() {
            return _barcode;
        }

        public boolean getIsScan() {
            return _isScan;
        }
    }

    public static class Response implements Serializable {
        /**
         * When false, the error title and message carry what to show.
         */
        private boolean _success;
        private String _errorTitle;
        private String _errorMessage;
        private String _deviceID;
        private String _deviceName;
        private Date _associationTime;
        private boolean _hasCurrentAssociation;
        private boolean _isLiveOutgoing;
        private StartTimeDisplaySetting _buttonDisplaySetting;
        private String _primaryChannelName;
        private String _secondaryChannelName;
        /**
         * One list per channel, paired with primaryChannelName and secondaryChannelName.
         */
        private List<StartTimeInfo> _primaryStartTimes;
        private List<StartTimeInfo> _secondaryStartTimes;

        public boolean isSuccess() {
            return _success;
        }

        public String getErrorTitle() {
            return _errorTitle;
        }

        public String getErrorMessage() {
            return _errorMessage;
        }

        public String getDeviceID() {
            return _deviceID;
        }

        public String getDeviceName() {
            return _deviceName;
        }

        public Date getAssociationTime() {
            return _associationTime;
        }

        public boolean getHasCurrentAssociation() {
            return _hasCurrentAssociation;
        }

        public boolean getIsLiveOutgoing() {
            return _isLiveOutgoing;
        }

        public StartTimeDisplaySetting getButtonDisplaySetting() {
            return _buttonDisplaySetting;
        }

        public String getPrimaryChannelName() {
            return _primaryChannelName;
        }

        public String getSecondaryChannelName() {
            return _secondaryChannelName;
        }

        /**
         * Both start-time getters hand back the stored list itself, with no copy and no empty
         * default, so a caller may get null and any change it makes alters this response.
         */
        public List<StartTimeInfo> getPrimaryStartTimes() {
            return _primaryStartTimes;
        }

        public List<StartTimeInfo> getSecondaryStartTimes() {
            return _secondaryStartTimes;
        }
    }
}
