/*
 * Tells the server that administrations were taken out of a session's cart (RemoveAdmins
 * service), with the session's MAR state. The context's method marked with the service name
 * receives the result.
 */
package com.brivitra.clinical.model.services;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Connection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.messages.LegacyServerCommand;

public final class RemoveAdmins {

    public static final String SERVICE_NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.RemoveAdmins";

    private RemoveAdmins() {
    }

    public static void removeAdmins(Connection connection, List<Admin> admins, State marState, CallContext context) {
        Request request = new Request();
        request.adminsToRemove = new ArrayList<>(admins);
        request.state = marState;
        LegacyServerCommand<Request, Response> command = new LegacyServerCommand<>(connection, SERVICE_NAME, request, Response.class);
        command.beginExecuteWithEvents(context);
    }

    public static final class Request implements Serializable {
        private ArrayList<Admin> adminsToRemove;
        private State state;

        public List<Admin> getAdminsToRemove() {
            return adminsToRemove;
        }

        public State getState() {
            return state;
        }
    }

    public static final class Response implements Serializable {
    }
}
