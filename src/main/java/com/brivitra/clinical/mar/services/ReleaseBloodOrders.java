/*
 * Defines one shared, never-subclassed service object that sends a request to release blood orders
 * and returns per-order errors. releaseBloodOrders first passes each argument to j.d along with
 * its name. It then builds the Request directly from the patient's two identifiers and a map of
 * orders, wraps it in a Command under a plain service name, and starts the command with the
 * caller's callback. The Request and Response are serializable holders whose fields stay null
 * until set.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.serialization.DataType;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Service definition to release blood orders.
 */
public final class ReleaseBloodOrders {
    /**
     * The single instance of the object.
     */
    public static final ReleaseBloodOrders INSTANCE = new ReleaseBloodOrders();

    /**
     * Prevent construction or subclasses.
     */
    private ReleaseBloodOrders() {
    }

    /**
     * Performs the release blood orders call for the passed in parameters.
     *
     * @param commandOwner   the owner of the service call
     * @param epicConnection the connection object to use to perform the service call
     * @param callback       the method to call when the service call completes
     * @param <Z>            the type of commandOwner
     */
    @SuppressWarnings("WeakerAccess")
    public final <Z extends CallContext> void releaseBloodOrders(Z commandOwner, Connection epicConnection, String eptDAT, String eptID, HashMap<String, Integer> ordersToRelease, ServiceCallback<Request, Response, Z> callback) {
        Intrinsics.checkNotNullParameter(commandOwner,"commandOwner");
        Intrinsics.checkNotNullParameter(epicConnection,"epicConnection");
        Intrinsics.checkNotNullParameter(eptDAT,"eptDAT");
        Intrinsics.checkNotNullParameter(eptID,"eptID");
        Intrinsics.checkNotNullParameter(ordersToRelease,"ordersToRelease");
        Intrinsics.checkNotNullParameter(callback,"callback");

        // Here the request is built directly and handed to the Command, not taken from
        // command.getRequest() as in the other services.
        ReleaseBloodOrders.Request request = new ReleaseBloodOrders.Request();
        request.setEptDAT(eptDAT);
        request.setEptID(eptID);
        // The map is stored by reference, so changing it after this call and before the command
        // sends the request would change what goes out.
        request.setOrdersToRelease(ordersToRelease);

        // No ConnectionOption is set on this command, unlike PreSaveCheck and
        // ValidateImmunizationNdc.
        Command<Request, Response> command =
                new Command<>(epicConnection, "Epic.Mobile.MAR.Blood.ReleaseBloodOrders", request, Response.class);

        // The outcome goes only to the callback passed in; this method itself returns nothing.
        command.beginExecute(commandOwner, callback);
    }

    @DataType(name = "Epic.Mobile.MAR.Blood.ReleaseBloodOrders.Request")
    public static final class Request implements Serializable {
        private String eptDAT;
        private String eptID;
        /**
         * Maps an order's String key to an Integer; no key or value is checked here.
         */
        private HashMap<String, Integer> ordersToRelease;

        public final String getEptDAT() {
            return eptDAT;
        }

        public final void setEptDAT(String eptDAT) {
            this.eptDAT = eptDAT;
        }

        public final String getEptID() {
            return eptID;
        }

        public final void setEptID(String eptID) {
            this.eptID = eptID;
        }

        public final HashMap<String, Integer> getOrdersToRelease() {
            return ordersToRelease;
        }

        public final void setOrdersToRelease(HashMap<String, Integer> ordersToRelease) {
            this.ordersToRelease = ordersToRelease;
        }
    }

    @DataType(name = "Epic.Mobile.MAR.Blood.ReleaseBloodOrders.Response")
    public static final class Response implements Serializable {
        /**
         * Neither list has an initializer, so both getters return null if the server sends nothing
         * for them.
         */
        private ArrayList<String> ordersWithErrors;
        private ArrayList<String> errorMessages;

        public final ArrayList<String> getOrdersWithErrors() {
            return ordersWithErrors;
        }

        public final void setOrdersWithErrors(ArrayList<String> ordersWithErrors) {
            this.ordersWithErrors = ordersWithErrors;
        }

        public final ArrayList<String> getErrorMessages() {
            return errorMessages;
        }

        public final void setErrorMessages(ArrayList<String> errorMessages) {
            this.errorMessages = errorMessages;
        }
    }


}
