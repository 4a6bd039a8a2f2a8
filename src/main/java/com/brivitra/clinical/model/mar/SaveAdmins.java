/*
 * Sends a session's cart of administrations to the server through the SaveMAR service: as a save
 * (saveCart, savePumpAdmins) or, when the workspace goes to the background, times out or starts
 * another activity, as pending (pendCart). Each admin sent is marked with the pending type it went
 * under. One command a session at a time: a cart is not sent again until commandFinished reports
 * the running command done.
 */
package com.brivitra.clinical.model.mar;

import android.content.Context;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import app.messages.LegacyServerCommand;

public final class SaveAdmins {

    /**
     * The service's name, under which the owners' completion methods are marked.
     */
    public static final String SERVICE_NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveMAR";

    private SaveAdmins() {
    }

    /**
     * Pends the session's cart; the callback receives the response.
     *
     * @return true if the request went out, false if the cart is empty or the session already has
     *         a save running.
     */
    public static <T extends InvocableObject> boolean pendCart(Connection connection, MARSession session, PendingType pendingType,
                                                               Context context, T owner,
                                                               ServiceCallback<Request, Response, ? super T> callback) {
        Command<Request, Response> command = createCommand(connection, session, session.getCart().getAdmins().values(), pendingType);
        if (command == null) {
            return false;
        }
        command.beginExecute(owner, callback);
        return true;
    }

    /**
     * Saves the session's cart; the owner's method marked with SERVICE_NAME receives the response.
     *
     * @return true if the request went out, false if the cart is empty or the session already has
     *         a save running.
     */
    public static boolean saveCart(Connection connection, MARSession session, Context context, Object owner) {
        Command<Request, Response> command = createCommand(connection, session, session.getCart().getAdmins().values(), PendingType.RoverPresave);
        if (command == null) {
            return false;
        }
        session.setSaveCartInitiated(true);
        command.beginExecuteWithEvents(owner);
        return true;
    }

    /**
     * Saves the given pump admins of the session; the owner's method marked with SERVICE_NAME
     * receives the response.
     *
     * @return true if the request went out.
     */
    public static boolean savePumpAdmins(Connection connection, MARSession session, List<Admin> admins, Object owner) {
        Command<Request, Response> command = createCommand(connection, session, admins, PendingType.RoverPresave);
        if (command == null) {
            return false;
        }
        command.beginExecuteWithEvents(owner);
        return true;
    }

    /**
     * Reports that the session's save command finished, so its cart may be sent again.
     */
    public static void commandFinished(MARSession session) {
        if (session != null) {
            session.saveCommand = null;
        }
    }

    private static Command<Request, Response> createCommand(Connection connection, MARSession session,
                                                            Collection<Admin> admins, PendingType pendingType) {
        if (admins.isEmpty() || session.saveCommand != null) {
            return null;
        }
        Request request = new Request();
        request.admins = new ArrayList<>(admins);
        request.state = session.getMarState();
        request.pendingType = pendingType;
        for (Admin admin : request.admins) {
            admin.setPendingType(pendingType);
        }
        Command<Request, Response> command = new LegacyServerCommand<>(connection, SERVICE_NAME, request, Response.class);
        session.saveCommand = command;
        return command;
    }

    public static final class Request implements Serializable {
        private ArrayList<Admin> admins;
        private State state;
        private PendingType pendingType;

        public ArrayList<Admin> getAdmins() {
            return admins;
        }

        public State getState() {
            return state;
        }

        public PendingType getPendingType() {
            return pendingType;
        }
    }

    public static final class Response implements Serializable {
        private String criticalIntegrityMessage;
        private String warningIntegrityMessage;
        private String errorDetails;
        private String lockMessage;
        private String futureVolumeMessage;
        private ArrayList<SaveWarning> warnings;
        private boolean dataWasFiled;
        private HashMap<String, SaveAdminsInformation> information;

        public String getCriticalIntegrityMessage() {
            return criticalIntegrityMessage;
        }

        public String getWarningIntegrityMessage() {
            return warningIntegrityMessage;
        }

        public String getErrorDetails() {
            return errorDetails;
        }

        public String getLockMessage() {
            return lockMessage;
        }

        public String getFutureVolumeMessage() {
            return futureVolumeMessage;
        }

        public List<SaveWarning> getWarnings() {
            return warnings;
        }

        public boolean getDataWasFiled() {
            return dataWasFiled;
        }

        /**
         * @return what was saved, by order ID.
         */
        public HashMap<String, SaveAdminsInformation> getInformation() {
            return information;
        }
    }
}
