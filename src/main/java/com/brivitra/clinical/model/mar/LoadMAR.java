/*
 * Loads the patient's MAR through the LoadMAR service: the MAR's settings, its orders with their
 * admins, the lists shown on its tabs, the server's state for the session and the pending
 * sessions of the patient. The owner's method marked with SERVICE_NAME receives the response,
 * which MARSession.parseLoadMARResponse takes in.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.communication.Connection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.messages.LegacyServerCommand;

public final class LoadMAR {

    public static final String SERVICE_NAME = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.LoadMAR";

    private LoadMAR() {
    }

    /**
     * @param state            the server's state of the session (null on the first load)
     * @param subsequentLogIn  whether the MAR was loaded before in this session (a reload)
     * @param loadPendingSessions whether the reply lists the patient's pending sessions
     */
    public static void loadMAR(Connection connection, State state, boolean subsequentLogIn, boolean loadPendingSessions, Object owner) {
        Request request = new Request();
        request.state = state;
        request.subsequentLogIn = subsequentLogIn;
        request.loadPendingSessions = loadPendingSessions;
        new LegacyServerCommand<>(connection, SERVICE_NAME, request, Response.class).beginExecuteWithEvents(owner);
    }

    public static final class Request implements Serializable {
        private State state;
        private boolean subsequentLogIn;
        private boolean loadPendingSessions;

        public State getState() {
            return state;
        }

        public boolean getSubsequentLogIn() {
            return subsequentLogIn;
        }

        public boolean getLoadPendingSessions() {
            return loadPendingSessions;
        }
    }

    public static final class Response implements Serializable {
        private State state;
        private PatientSettings patientSettings;
        private SystemSettings systemSettings;
        private boolean isReadOnly;
        private LinkedHashMap<String, Medication> meds;
        private MarView marView;
        private ArrayList<PendingAdmin> pendingSessions;
        private String warningMessage;
        private com.brivitra.clinical.model.interactions.RxAlertsService rxService;

        public State getState() {
            return state;
        }

        public PatientSettings getPatientSettings() {
            return patientSettings;
        }

        public SystemSettings getSystemSettings() {
            return systemSettings;
        }

        public boolean getIsReadOnly() {
            return isReadOnly;
        }

        public LinkedHashMap<String, Medication> getMeds() {
            return meds;
        }

        public MarView getMarView() {
            return marView;
        }

        public ArrayList<PendingAdmin> getPendingSessions() {
            return pendingSessions;
        }

        /**
         * @return a text the MAR shows once it is loaded (not on a reload); null for none.
         */
        public String getWarningMessage() {
            return warningMessage;
        }

        /**
         * @return the pharmacy alerts state (as the interactions replies hand it back); null for none.
         */
        public com.brivitra.clinical.model.interactions.RxAlertsService getRxService() {
            return rxService;
        }
    }
}
