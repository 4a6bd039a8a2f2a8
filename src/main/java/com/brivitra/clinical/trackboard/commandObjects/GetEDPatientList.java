/*
 * The GetEDPatientList command: the emergency department's track board for a department, its
 * patients (each telling whether it is one of the user's) and the user's column settings.
 */
package com.brivitra.clinical.trackboard.commandObjects;

import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class GetEDPatientList {
    /**
     * The command name is the prefix of the RemoteType names given to Request and Response below,
     * and the command pairs those request and response types under it.
     */
    public static final String COMMAND_NAME = "Epic.Mobile.Trackboard.GetEDPatientList";

    /**
     * A private constructor, since the class only groups the command name with its nested request
     * and response types.
     */
    private GetEDPatientList() {
    }

    @RemoteType(name = "Epic.Mobile.Trackboard.GetEDPatientList.Request")
    public static final class Request implements Serializable {
        /**
         * The department is the only thing the request sends. It has no getter, so it is read only
         * when the request is serialized.
         */
        private String _departmentID;

        public Request(String departmentID) {
            this._departmentID = departmentID;
        }
    }

    @RemoteType(name = "Epic.Mobile.Trackboard.GetEDPatientList.Response")
    public static final class Response implements Serializable {
        private ArrayList<EDTrackboardPatient> _patients;
        private ArrayList<GetEDPatientList$ViewSettings> _viewSettings;

        /**
         * If the reply had no patients, this returns a new empty list each time, so callers never
         * need to check for null. Adding to that empty list is not kept, while changes to a list
         * that did arrive change the response itself.
         */
        public List<EDTrackboardPatient> getPatients() {
            return _patients != null ? _patients : new ArrayList<EDTrackboardPatient>();
        }

        /**
         * Works the same way as getPatients: a missing settings list comes back as a new empty
         * list, and a present one is returned as it is.
         */
        public List<GetEDPatientList$ViewSettings> getViewSettings() {
            return _viewSettings != null ? _viewSettings : new ArrayList<GetEDPatientList$ViewSettings>();
        }
    }
}
