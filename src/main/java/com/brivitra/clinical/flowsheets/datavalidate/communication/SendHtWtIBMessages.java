/*
 * Sends a height or weight message for a patient and ignores the reply. send takes no caller
 * callback and passes an empty one to beginExecute, so no outcome reaches the caller. It uses a
 * plain Command with the AlwaysComplete and SuppressConnectionErrors options. It is the only call
 * in this package that also gives the ServiceRequestTracker a facade, a namespace and a version in
 * addition to the request name.
 */
package com.brivitra.clinical.flowsheets.datavalidate.communication;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;

import app.messages.ServiceRequestTracker;
import data.binding.core.api.TransportName;

/**
 * Invoke the 'SendHtWtIBMessages' service.
 */
@Deprecated
public class SendHtWtIBMessages {

    /**
     * Returns void and reports nothing. Neither a failure nor the Response result and message can
     * be observed by the caller.
     */
    public static <Z extends CallContext> void send(Connection connection,
                                                    boolean heightWeightFlag,
                                                    String message,
                                                    String patientDat,
                                                    String patientId,
                                                    Z user) {

        // Argument order is flag, message, patientDat, patientId; FlowsheetValidationClient passes
        // its eptDat and then eptId into the last two.
        Request request = new Request(heightWeightFlag, message, patientDat, patientId);
        final Command<Request, Response> command = new Command<>(connection,
                "Epic.Mobile.Vitals.SendHtWtIBMessages",
                request,
                Response.class);
        command.setOptions(ConnectionOption.AlwaysComplete, ConnectionOption.SuppressConnectionErrors);
        // All four tracker settings are applied to this command before it is started.
        ServiceRequestTracker tracker = ServiceRequestTracker.forCommand(command);
        tracker.setFacade("SendHtWtIBMessagesFacade");
        tracker.setNamespace("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets");
        tracker.setRequestName("FSSendHtWtIBMessagesRequest");
        tracker.setVersion("7.8");

        // Because this callback's body is empty, Response.getMessage and getResult are never read
        // by the code here.
        command.beginExecute(user, new ServiceCallback<Request, Response, Z>() {
            @Override
            public void didFinish(Z context, Command<Request, Response> command) {
                // Doesn't care what this returns
            }
        });
    }

    /** A request as send builds it, for the suspect-value message's resource command (SendHtWtIBMessageCommand). */
    public static Request createRequest(boolean heightWeightFlag, String message, String patientDat, String patientId) {
        return new Request(heightWeightFlag, message, patientDat, patientId);
    }

    @TransportName(transportName = "FSSendHtWtIBMessagesResponse")
    public static class Response {
        private String _message;
        /**
         * Stays 0 unless the reply sets it.
         */
        private int _result;

        public String getMessage() {
            return _message;
        }

        public int getResult() {
            return _result;
        }

        public void setMessage(String message) {
            _message = message;
        }

        public void setResult(int result) {
            _result = result;
        }
    }

    @TransportName(transportName = "FSSendHtWtIBMessagesRequest")
    public static class Request {
        private boolean _heightWeightFlag;
        private String _message;
        private String _patientDAT;
        private String _patientID;

        /**
         * Both constructors are private, so only code inside SendHtWtIBMessages can create a
         * Request; send and createRequest are where one is built.
         */
        private Request() {
        }

        /**
         * Returns <b>heightWeightFlag</b>.
         */
        public boolean getHeightWeightFlag() {
            return _heightWeightFlag;
        }

        private Request(boolean heightWeightFlag, String message, String patientDat, String patientId) {
            _heightWeightFlag = heightWeightFlag;
            _message = message;
            _patientDAT = patientDat;
            _patientID = patientId;
        }

        /**
         * Returns <b>message</b>.
         */
        public String getMessage() {
            return _message;
        }

        /**
         * Returns <b>patientDAT</b>.
         */
        public String getPatientDAT() {
            return _patientDAT;
        }

        /**
         * Returns <b>patientID</b>.
         */
        public String getPatientID() {
            return _patientID;
        }

        /**
         * Sets <b>heightWeightFlag</b>.
         */
        public void setHeightWeightFlag(boolean heightWeightFlag) {
            _heightWeightFlag = heightWeightFlag;
        }

        /**
         * Sets <b>message</b>.
         */
        public void setMessage(String message) {
            _message = message;
        }

        /**
         * Sets <b>patientDAT</b>.
         */
        public void setPatientDAT(String patientDat) {
            _patientDAT = patientDat;
        }

        /**
         * Sets <b>patientID</b>.
         */
        public void setPatientID(String patientId) {
            _patientID = patientId;
        }
    }
}
