/*
 * The SignIn command: signs the user in to the chosen departments or teams and the chosen
 * patients. The reply names the patients that could not be assigned to the user.
 */
package com.brivitra.clinical.ipsigninorout.communication;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;
import java.util.ArrayList;

public final class SignIn {
    public static final String COMMAND_NAME = "Epic.Mobile.TreatmentTeam.SignIn.SignIn";

    private SignIn() {
    }

    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.SignIn.Request")
    public static final class Request implements Serializable {
        private ArrayList<String> _grouperIDs;
        private ArrayList<String> _patientIDs;

        public Request(ArrayList<String> grouperIDs, ArrayList<String> patientIDs) {
            this._grouperIDs = grouperIDs;
            this._patientIDs = patientIDs;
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
