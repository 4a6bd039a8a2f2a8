/*
 * Files the user's answer to an order's drug interaction alert (the given
 * ...Rover.Interactions.SaveOverrideInformation): overridden with a reason and comment, or
 * cancelled; the reply hands back the pharmacy alerts state.
 */
package com.brivitra.clinical.model.interactions;

import com.brivitra.clinical.model.Status;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.Connection;

import java.io.Serializable;

import app.messages.LegacyServerCommand;

public final class RxAlertOverrideSave {

    public static final String SERVICE_NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Interactions.SaveOverrideInformation";

    private RxAlertOverrideSave() {
    }

    /**
     * @param fromPreAdmin whether the answer is given in the checks before documenting (not from
     *                     the interactions report)
     */
    public static LegacyServerCommand<Request, Response> getSaveOverrideService(String orderID, Status status, String reason, String comment,
                                                                                State state, RxAlertsService rxService, Connection connection,
                                                                                boolean fromPreAdmin) {
        Request request = new Request();
        request.orderID = orderID;
        request.status = status;
        request.reason = reason;
        request.comment = comment;
        request.state = state;
        request.rxService = rxService;
        request.fromPreAdmin = fromPreAdmin;
        return new LegacyServerCommand<>(connection, SERVICE_NAME, request, Response.class);
    }

    public static final class Request implements Serializable {
        private String orderID;
        private Status status;
        private String reason;
        private String comment;
        private State state;
        private RxAlertsService rxService;
        private boolean fromPreAdmin;

        public Status getStatus() {
            return status;
        }
    }

    public static final class Response implements Serializable {
        private RxAlertsService rxService;

        public RxAlertsService getRxService() {
            return rxService;
        }
    }
}
