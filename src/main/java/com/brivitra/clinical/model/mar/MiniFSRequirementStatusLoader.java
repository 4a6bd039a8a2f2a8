/*
 * Loads what an order's mini flowsheet rows require when the admin is documented with an action
 * (Epic.Mobile.MAR.GetMiniFSRowRequirements, named after the MAR's Epic.Mobile.MAR services;
 * request ErxID, Action, EptID, EptDAT, OrderID; reply RowRequirements: row ID → requirement) and
 * hands the rows' requirements to the callback.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.io.Serializable;
import java.util.HashMap;

public final class MiniFSRequirementStatusLoader {

    public static final String SERVICE_NAME = "Epic.Mobile.MAR.GetMiniFSRowRequirements";

    private MiniFSRequirementStatusLoader() {
    }

    /**
     * Needs an owner that is both a BaseFragment, which supplies the connection the command runs
     * on, and a MiniFsRequirementStatusCallback, which is told the outcome; the intersection type
     * makes the compiler require both. The call returns at once, and exactly one of the owner's
     * two callback methods runs when the command finishes.
     */
    public static <T extends BaseFragment<?, ?> & MiniFsRequirementStatusCallback> void updateMiniFSRowRequirements(
            String erxID, Action action, T owner, String eptID, String eptDAT, String orderID) {
        Request request = new Request();
        request.erxID = erxID;
        // A null action is sent as a null action value instead of throwing.
        request.action = action != null ? action.getValue() : null;
        request.eptID = eptID;
        request.eptDAT = eptDAT;
        request.orderID = orderID;
        new Command<Request, Response>(owner.getEpicConnection(), SERVICE_NAME, request, Response.class).beginExecute(owner,
                new ServiceCallback<Request, Response, T>() {
                    // Uses the owner that didFinish is handed rather than the outer one.
                    @Override
                    public void didFinish(T owner, Command<Request, Response> command) {
                        // A missing response counts as a failure, just like an error.
                        if (command.hasError() || command.getResponse() == null) {
                            owner.onMiniFsRequirementStatusCommandFailed();
                        } else {
                            owner.onMiniFsRequirementStatusUpdated(command.getResponse().rowRequirements);
                        }
                    }
                });
    }

    /**
     * The fields have no accessors; only the enclosing class sets them.
     */
    public static final class Request implements Serializable {
        private String erxID;
        private String action;
        private String eptID;
        private String eptDAT;
        private String orderID;
    }

    public static final class Response implements Serializable {
        /**
         * Starts out as an empty map.
         */
        private HashMap<String, DataRequirement> rowRequirements = new HashMap<>();
    }
}
