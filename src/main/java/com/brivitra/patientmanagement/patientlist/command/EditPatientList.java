/*
 * The AddPatientToList and RemovePatientsFromList services: add one patient to a user's patient
 * list, or remove patients from it. Both take the list and the patients' ids, and reply with
 * whether the list was changed and, if not, why.
 */
package com.brivitra.patientmanagement.patientlist.command;

import com.brivitra.communication.ServiceName;

import java.io.Serializable;

public final class EditPatientList {

    public static final String ADD_COMMAND_NAME = "Epic.Mobile.PatientManager.AddPatientToList";
    public static final String REMOVE_COMMAND_NAME = "Epic.Mobile.PatientManager.RemovePatientsFromList";

    private EditPatientList() {
    }

    @ServiceName(name = "Epic.Mobile.PatientManager.EditPatientList.Request")
    public static final class Request implements Serializable {
        private String _listID;
        private String[] _patientIDs;

        public Request(String listID, String... patientIDs) {
            this._listID = listID;
            this._patientIDs = patientIDs;
        }
    }

    @ServiceName(name = "Epic.Mobile.PatientManager.EditPatientList.Response")
    public static final class Response implements Serializable {
        private boolean _success;
        private String _message;

        public boolean getSuccess() { return _success; }

        public String getMessage() { return _message; }
    }
}
