/*
 * Records on the server that the user has read an order's administration instructions
 * (AdminInstructionsViewed, named after the MAR's other services); once the server has it, the
 * order no longer flags its instructions as unread.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;

import java.io.Serializable;

import app.messages.LegacyServerCommand;

public final class AdminInstructionsViewed {

    public static final String SERVICE_NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.AdminInstructionsViewed";

    private AdminInstructionsViewed() {
    }

    public static <T extends InvocableObject> void saveAdminInstructionsViewed(Connection connection, final Medication medication, State state, T owner) {
        Request request = new Request();
        request.orderID = medication.getOrderID();
        request.state = state;
        new LegacyServerCommand<Request, Response>(connection, SERVICE_NAME, request, Response.class).beginExecute(owner,
                new ServiceCallback<Request, Response, T>() {
                    @Override
                    public void didFinish(T owner, Command<Request, Response> command) {
                        if (!command.hasError()) {
                            medication.setAdminInstructionsViewed(true);
                        }
                    }
                });
    }

    public static final class Request implements Serializable {
        private String orderID;
        private State state;
    }

    public static final class Response implements Serializable {
    }
}
