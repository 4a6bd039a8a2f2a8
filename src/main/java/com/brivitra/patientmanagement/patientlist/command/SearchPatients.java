/*
 * The SearchPatients service: the patients whose name or identifier matches the search text, as
 * patient list rows, for adding one of them to a list.
 */
package com.brivitra.patientmanagement.patientlist.command;

import com.brivitra.communication.ServiceName;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;

import java.io.Serializable;

public final class SearchPatients {

    public static final String COMMAND_NAME = "Epic.Mobile.PatientManager.SearchPatients";

    private SearchPatients() {
    }

    @ServiceName(name = "Epic.Mobile.PatientManager.SearchPatients.Request")
    public static final class Request implements Serializable {
        private String _searchText;
        private String _listID;

        public Request(String searchText, String listID) {
            this._searchText = searchText;
            this._listID = listID;
        }
    }

    @ServiceName(name = "Epic.Mobile.PatientManager.SearchPatients.Response")
    public static final class Response implements Serializable {
        private PLPatient[] _patients;

        public PLPatient[] getPatients() { return _patients; }
    }
}
