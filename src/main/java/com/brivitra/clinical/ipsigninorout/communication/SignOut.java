/*
 * The SignOut command: signs the user out of the departments or teams and patients signed in to.
 * The reply names the patients that need another provider first, and may carry a message for the
 * user.
 */
package com.brivitra.clinical.ipsigninorout.communication;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;

public final class SignOut {
    public static final String COMMAND_NAME = "Epic.Mobile.TreatmentTeam.SignIn.SignOut";

    private SignOut() {
    }

    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.SignOut.Request")
    public static final class Request implements Serializable {
    }

    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.SignOut.Response")
    public static final class Response implements Serializable {
        private FailedAssignmentsData _failedAssignments;
        private String _message;

        public FailedAssignmentsData getFailedAssignments() {
            return _failedAssignments;
        }

        public String getMessage() {
            return _message;
        }
    }
}
