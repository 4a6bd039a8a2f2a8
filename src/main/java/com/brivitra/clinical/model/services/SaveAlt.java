/*
 * Files an alert (ALT) with the server (SaveALT service): the alert, the alerts it modifies and
 * the session's MAR state go out, and the ALT's ID comes back.
 */
package com.brivitra.clinical.model.services;

import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.Connection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.messages.LegacyServerCommand;

public final class SaveAlt {

    public static final String SERVICE_NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveALT";

    private SaveAlt() {
    }

    /**
     * The command that files the alert; the caller begins it.
     */
    public static LegacyServerCommand<Request, Response> getFacadeService(Connection connection, AlertModel alert, State marState, List<AlertModel> modifications) {
        Request request = new Request();
        request.alert = alert;
        request.modifications = modifications != null ? new ArrayList<>(modifications) : null;
        request.state = marState;
        return new LegacyServerCommand<>(connection, SERVICE_NAME, request, Response.class);
    }

    /**
     * Files the alert; the owner's method marked with the service name receives the result. With
     * no owner nobody hears it.
     */
    public static void saveAlt(Connection connection, AlertModel alert, State marState, List<AlertModel> modifications, Object owner) {
        LegacyServerCommand<Request, Response> command = getFacadeService(connection, alert, marState, modifications);
        if (owner != null) {
            command.beginExecuteWithEvents(owner);
        } else {
            command.beginExecuteWithDelegate(null, null);
        }
    }

    public static final class Request implements Serializable {
        private AlertModel alert;
        private ArrayList<AlertModel> modifications;
        private State state;

        public AlertModel getAlert() {
            return alert;
        }

        public List<AlertModel> getModifications() {
            return modifications;
        }

        public State getState() {
            return state;
        }
    }

    public static final class Response implements Serializable {
        private String altID;

        public String getAltID() {
            return altID;
        }
    }
}
