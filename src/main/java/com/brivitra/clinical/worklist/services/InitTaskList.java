/*
 * Defines the InitTaskList request and reply, and two helpers that start the call.
 * initTaskListForPatient builds a fresh worklist State from a patient, an encounter and the user
 * ID in the settings, then hands it to initTaskList. initTaskList configures a LegacyServerCommand
 * step by step with the connection, the service URN and the request and response classes. It then
 * puts the State into the request, adds the SuppressConnectionErrors option, names the request for
 * ServiceRequestTracker and calls beginExecute. The reply returns identifiers, two due-window
 * values kept as strings, and WorkListSettings.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.WorkListSettings;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import data.binding.core.api.TransportName;

public class InitTaskList {
    @TransportName(transportName = "InitTaskListRequest")
    public static class Request {
        /**
         * Neither flag is set by the helpers below, so both read false on a freshly constructed
         * Request.
         */
        private boolean _loadSecurity;
        private boolean _logAuditTrail;
        private State _state;

        public State getState() {
            return this._state;
        }

        public boolean isLoadSecurity() {
            return this._loadSecurity;
        }

        public boolean isLogAuditTrail() {
            return this._logAuditTrail;
        }

        public void setLoadSecurity(boolean loadSecurity) {
            this._loadSecurity = loadSecurity;
        }

        public void setLogAuditTrail(boolean logAuditTrail) {
            this._logAuditTrail = logAuditTrail;
        }

        public void setState(State state) {
            this._state = state;
        }
    }

    @TransportName(transportName = "InitTaskListResponse")
    public static class Response {
        private String _admitDeptID;
        /**
         * Kept as a string. Nothing here parses it, so callers decide how to read the look-back
         * and look-forward values.
         */
        private String _dueLookBack;
        private String _dueLookForward;
        private String _empID;
        private String _eptID;
        private String _profileID;
        private WorkListSettings _workListSettings;

        public String getAdmitDeptID() {
            return this._admitDeptID;
        }

        public String getDueLookBack() {
            return this._dueLookBack;
        }

        public String getDueLookForward() {
            return this._dueLookForward;
        }

        public String getEmpID() {
            return this._empID;
        }

        public String getEptID() {
            return this._eptID;
        }

        public String getProfileID() {
            return this._profileID;
        }

        public WorkListSettings getWorkListSettings() {
            return this._workListSettings;
        }

        public void setAdmitDeptID(String admitDeptID) {
            this._admitDeptID = admitDeptID;
        }

        public void setDueLookBack(String dueLookBack) {
            this._dueLookBack = dueLookBack;
        }

        public void setDueLookForward(String dueLookForward) {
            this._dueLookForward = dueLookForward;
        }

        public void setEmpID(String empID) {
            this._empID = empID;
        }

        public void setEptID(String eptID) {
            this._eptID = eptID;
        }

        public void setProfileID(String profileID) {
            this._profileID = profileID;
        }

        public void setWorkListSettings(WorkListSettings workListSettings) {
            this._workListSettings = workListSettings;
        }
    }

    public static <Owner extends CallContext> void initTaskListForPatient(Owner owner, Connection connection, Patient patient, Encounter encounter, EpicSettings epicSettings, ServiceCallback<InitTaskList.Request, InitTaskList.Response, Owner> callback) {
        // Only the patient ID, encounter DAT and employee ID are filled, and any other State
        // fields keep their defaults. patient, encounter and epicSettings must be non-null,
        // because each is dereferenced directly.
        State state = new State();
        state.setEptIDExt(patient.getID());
        state.setEptDAT(encounter.getDAT());
        state.setEmpID(epicSettings.getUserID());
        initTaskList(owner, connection, state, callback);
    }

    public static <Owner extends CallContext> void initTaskList(Owner owner, Connection connection, State state, ServiceCallback<InitTaskList.Request, InitTaskList.Response, Owner> callback) {
        // The command starts empty and is configured by the setters below. The request class is
        // set before getRequest is called on it.
        Command<Request, Response> command = new LegacyServerCommand<>();
        command.setConnection(connection);
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.InitTaskList");
        command.setRequestClass(InitTaskList.Request.class);
        command.setResponseClass(InitTaskList.Response.class);
        // Only the state is set on the request, and the caller's State object is stored as passed,
        // not rebuilt here.
        command.getRequest().setState(state);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        ServiceRequestTracker.forCommand(command).setRequestName("InitTaskListRequest");
        // All configuration, including the connection option and the request name, is done before
        // beginExecute.
        command.beginExecute(owner, callback);
    }
}
