/*
 * Looks up the blood product results (units) on the server (Epic.Mobile.MAR.Blood.BloodLookupOrdRes):
 * those assigned to the patient (no order), those of an order, or those of an order with one unit
 * number. The patient and inpatient record go out with the order and unit number; the reply lists
 * the matching units.
 */
package com.brivitra.clinical.model.blood;

import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.donation.model.UnitDetails;

public final class BloodLookupOrdRes {

    public static final String COMMAND_NAME = "Epic.Mobile.MAR.Blood.BloodLookupOrdRes";

    private BloodLookupOrdRes() {
    }

    public static void loadAllAssignedRes(Connection connection, State marState, ResponseDelegate<Request, Response> delegate, CallContext context) {
        load(connection, null, null, marState, delegate, context);
    }

    public static void loadAllRes(Connection connection, String orderID, State marState, ResponseDelegate<Request, Response> delegate, CallContext context) {
        load(connection, orderID, null, marState, delegate, context);
    }

    public static void loadResForUnit(Connection connection, String orderID, String unitNum, State marState,
                                      ResponseDelegate<Request, Response> delegate, CallContext context) {
        load(connection, orderID, unitNum, marState, delegate, context);
    }

    /**
     * The three public lookups differ only in which of orderID and unitNum they pass as null, so
     * this is the one place a Request is built; marState must not be null, since its patient,
     * contact and inpatient IDs are read unconditionally.
     */
    private static void load(Connection connection, String orderID, String unitNum, State marState,
                             ResponseDelegate<Request, Response> delegate, CallContext context) {
        Request request = new Request();
        request._patientID = marState.getEptID();
        request._patientDAT = marState.getEptDAT();
        request._inpatientDataID = marState.getInpID();
        request._orderID = orderID;
        request._unitNum = unitNum;
        // COMMAND_NAME, the request and Response.class go to the Command, and the caller's
        // delegate and context are handed to beginExecuteWithDelegate, so the outcome is handled
        // there and nothing is returned here.
        new Command<Request, Response>(connection, COMMAND_NAME, request, Response.class).beginExecuteWithDelegate(context, delegate);
    }

    /**
     * Only load, in the enclosing class, can set these private fields; callers reading a request
     * back (for example in the delegate) can see just the unit number.
     */
    public static class Request implements Serializable {
        private String _patientID;
        private String _patientDAT;
        private String _inpatientDataID;
        private String _orderID;
        private String _unitNum;

        public String getUnitNum() {
            return _unitNum;
        }
    }

    public static class Response implements Serializable {
        /**
         * Starts as an empty list rather than null, so a Response built without matches still
         * gives a list to iterate.
         */
        private List<UnitDetails> _adiMatches = new ArrayList<>();

        public List<UnitDetails> getAdiMatches() {
            return _adiMatches;
        }
    }
}
