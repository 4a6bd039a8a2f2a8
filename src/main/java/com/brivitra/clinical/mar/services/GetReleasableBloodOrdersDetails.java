/*
 * Requests the blood orders that can be released for a patient. The static method builds a Request
 * from the patient's DAT and ID and starts a Command whose Response holds the releasable orders
 * and a lookback string. Results reach the caller only through the ServiceCallback; nothing is
 * returned, and unlike the legacy MAR commands this call sets no connection option and is not
 * registered with the pending-admins tracker.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.mar.releasingblood.ReleasableBloodOrder;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.ArrayList;

public final class GetReleasableBloodOrdersDetails {

    @TransportClass(name = "Epic.Mobile.MAR.Blood.GetReleasableBloodOrdersDetails.Request")
    public static final class Request implements Serializable {

        private String eptDAT;
        private String eptID;

        public final String getEptDAT() {
            return eptDAT;
        }

        public final String getEptID() {
            return eptID;
        }

        public final void setEptDAT(String eptDAT) {
            this.eptDAT = eptDAT;
        }

        public final void setEptID(String eptID) {
            this.eptID = eptID;
        }
    }

    @TransportClass(name = "Epic.Mobile.MAR.Blood.GetReleasableBloodOrdersDetails.Response")
    public static final class Response implements Serializable {

        private ArrayList<ReleasableBloodOrder> bloodOrdersToRelease;
        /**
         * The lookback is kept as text and never parsed here.
         */
        private String lookback;

        /**
         * The list is returned as stored and may be null when the response carried no orders.
         */
        public final ArrayList<ReleasableBloodOrder> getBloodOrdersToRelease() {
            return bloodOrdersToRelease;
        }

        public final String getLookback() {
            return lookback;
        }

        public final void setBloodOrdersToRelease(ArrayList<ReleasableBloodOrder> bloodOrdersToRelease) {
            this.bloodOrdersToRelease = bloodOrdersToRelease;
        }

        public final void setLookback(String lookback) {
            this.lookback = lookback;
        }
    }

    /**
     * The type parameter Z ties the owner passed in to the owner type the callback expects, so the
     * callback receives the same kind of context that started the call.
     */
    public static final <Z extends CallContext> void getReleasableBloodOrdersDetails(Z commandOwner, Connection epicConnection, String eptDAT, String eptID, ServiceCallback<Request, Response, Z> callback) {
        Request request = new Request();
        request.setEptDAT(eptDAT);
        request.setEptID(eptID);
        // The command is created and started in one step and not kept, so callers cannot reach it
        // once this method returns.
        new Command<>(epicConnection, "Epic.Mobile.MAR.Blood.GetReleasableBloodOrdersDetails", request, Response.class).beginExecute(commandOwner, callback);
    }
}
