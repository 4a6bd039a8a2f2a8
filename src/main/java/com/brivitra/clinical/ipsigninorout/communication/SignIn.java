/*
 * The SignIn command: signs the user in to the chosen departments or teams and the chosen
 * patients, for the shift the details form gives (named as Load gives them). The reply names the patients that could not be assigned to the user.
 */
package com.brivitra.clinical.ipsigninorout.communication;

import com.brivitra.communication.serialization.RemoteType;
import com.brivitra.core.GenericCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public final class SignIn {
    public static final String COMMAND_NAME = "Epic.Mobile.TreatmentTeam.SignIn.SignIn";

    private SignIn() {
    }

    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.SignIn.Request")
    public static final class Request implements Serializable {
        private ArrayList<String> _grouperIDs;
        private ArrayList<String> _patientIDs;
        private Date _shiftStartInstant;
        private Date _shiftEndInstant;
        private GenericCategory _role;
        private GenericCategory _contactType;
        private String _contactNumber;
        private String _contactInfo;
        private GenericCategory _service;

        public Request(ArrayList<String> grouperIDs, ArrayList<String> patientIDs, Date shiftStartInstant, Date shiftEndInstant,
                GenericCategory role, GenericCategory contactType, String contactNumber, String contactInfo, GenericCategory service) {
            this._grouperIDs = grouperIDs;
            this._patientIDs = patientIDs;
            this._shiftStartInstant = shiftStartInstant;
            this._shiftEndInstant = shiftEndInstant;
            this._role = role;
            this._contactType = contactType;
            this._contactNumber = contactNumber;
            this._contactInfo = contactInfo;
            this._service = service;
        }
    }

    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.SignIn.Response")
    public static final class Response implements Serializable {
        private FailedAssignmentsData _failedAssignments;

        public FailedAssignmentsData getFailedAssignments() {
            return _failedAssignments;
        }
    }
}
