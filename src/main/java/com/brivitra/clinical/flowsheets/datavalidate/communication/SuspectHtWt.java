/*
 * Asks the server whether a single height or weight value is suspect for a patient and department,
 * and returns a valid flag plus an error message. suspect converts the incoming ValueType to the
 * model ValueType and then to the text "Height" or "Weight" before building the Request. It sends
 * the request through a LegacyServerCommand with SuppressConnectionErrors set.
 * FlowsheetValidationClient unpacks the two Response fields into
 * SuspectHtWtCallback.onSuspectResult.
 */
package com.brivitra.clinical.flowsheets.datavalidate.communication;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import data.binding.core.api.TransportName;

/**
 * Invoke the 'SuspectHtWt' service.
 */
@Deprecated
public class SuspectHtWt {
    public static final String SERVICE = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets.SuspectHtWt";


    /**
     * Note the parameter order: eptDat comes before eptId here. val is forwarded as the raw
     * string, with no parsing or checking.
     */
    public static <Z extends CallContext> void suspect(Connection connection,
                                                       String depId,
                                                       String eptDat,
                                                       String eptId,
                                                       String floId,
                                                       ValueType type,
                                                       String val,
                                                       Z user,
                                                       ServiceCallback<Request, Response, Z> callback) {

        // The type is mapped through its integer value. ValueType.getValue feeds the model
        // ValueType.fromValue, and the result goes to typeName. For example, a patient weight type
        // ends up as floType "Weight". A null type throws NullPointerException at getValue.
        Request request = createRequest(depId, eptDat, eptId, floId, type, val);
        final Command<Request, Response> command =
                new LegacyServerCommand<>(connection,
                        SERVICE,
                        request,
                        Response.class);
        // Only SuppressConnectionErrors is set here, not the AlwaysComplete option used by
        // SendHtWtIBMessages.
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        ServiceRequestTracker.forCommand(command).setRequestName("FSSuspectHtWtRequest");
        command.beginExecute(user, callback);
    }

    /** The request suspect sends; the suspect-value check's resource command (SuspectHtWtCommand) sends it too. */
    public static Request createRequest(String depId, String eptDat, String eptId, String floId, ValueType type, String val) {
        return new Request(depId, eptDat, eptId, floId,
                typeName(com.brivitra.clinical.model.flowsheets.ValueType.fromValue(type.getValue())), val);
    }

    /**
     * A switch on an enum throws NullPointerException when given null, so a null result from
     * fromValue fails here rather than returning null.
     */
    private static String typeName(com.brivitra.clinical.model.flowsheets.ValueType type) {
        switch (type) {
            case PatientHeight:
                return "Height";
            case PatientWeight:
                return "Weight";
            // Every other value type yields null, so the request is sent with a null floType.
            default:
                return null;
        }
    }

    @TransportName(transportName = "FSSuspectHtWtResponse")
    public static class Response {
        private String _errorMessage;
        /**
         * Defaults to false, so a reply that does not set it reads as not valid.
         */
        private boolean _valid;

        public String getErrorMessage() {
            return _errorMessage;
        }

        public boolean getValid() {
            return _valid;
        }

        public void setErrorMessage(String errorMessage) {
            _errorMessage = errorMessage;
        }

        public void setValid(boolean valid) {
            _valid = valid;
        }
    }

    @TransportName(transportName = "FSSuspectHtWtRequest")
    public static class Request {
        private String _depId;
        private String _eptDAT;
        private String _eptID;
        private String _floId;
        private String _floType;
        private String _val;

        /**
         * The private constructors mean only code inside SuspectHtWt can create a Request.
         */
        private Request() {
        }

        /**
         * Returns <b>depId</b>.
         */
        public String getDepId() {
            return _depId;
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
         * Returns <b>floId</b>.
         */
        public String getFloId() {
            return _floId;
        }

        /**
         * Returns <b>floType</b>.
         */
        public String getFloType() {
            return _floType;
        }

        /**
         * Returns <b>val</b>.
         */
        public String getVal() {
            return _val;
        }

        /**
         * The parameter order matches the field order (depId, eptDAT, eptID, floId, floType, val),
         * which differs from the order suspect receives its arguments.
         */
        private Request(String depId, String eptDat, String eptId, String floId, String floType, String val) {
            _depId = depId;
            _eptDAT = eptDat;
            _eptID = eptId;
            _floId = floId;
            _floType = floType;
            _val = val;
        }

        /**
         * Sets <b>depId</b>.
         */
        public void setDepId(String depId) {
            _depId = depId;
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
         * Sets <b>floId</b>.
         */
        public void setFloId(String floId) {
            _floId = floId;
        }

        /**
         * Sets <b>floType</b>.
         */
        public void setFloType(String floType) {
            _floType = floType;
        }

        /**
         * Sets <b>val</b>.
         */
        public void setVal(String val) {
            _val = val;
        }
    }
}
