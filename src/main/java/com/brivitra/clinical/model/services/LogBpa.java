/*
 * Logs what the user did with a MAR best practice advisory dialog (the given LogBPA service): the
 * action (continue or cancel), the session's MAR state and the advisories shown. The context's
 * method marked with the service name receives the result.
 */
package com.brivitra.clinical.model.services;

import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Connection;
import com.brivitra.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.messages.LegacyServerCommand;

public final class LogBpa {

    public static final String SERVICE_NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.LogBPA";

    private LogBpa() {
    }

    public static void logBpa(Connection connection, BpaUserAction action, State marState, List<String> alerts,
                              CallContext context) {
        Request request = new Request();
        request.action = action.getValue();
        request.state = marState;
        request.alerts = alerts == null ? new ArrayList<String>() : new ArrayList<>(alerts);
        LegacyServerCommand<Request, Response> command = new LegacyServerCommand<>(connection, SERVICE_NAME, request, Response.class);
        command.beginExecuteWithEvents(context);
    }

    /**
     * What the user chose in the dialog; the codes are sent as numbers.
     */
    public enum BpaUserAction implements ValueHolder<Integer> {
        Continue(1),
        Cancel(2);
        final int _value;
        BpaUserAction(int value) {
            this._value = value;
        }
        @Override
        public Integer getValue() { return _value; }
    }

    public static final class Request implements Serializable {
        private int action;
        private State state;
        private ArrayList<String> alerts;

        public int getAction() {
            return action;
        }
    }

    public static final class Response implements Serializable {
    }
}
