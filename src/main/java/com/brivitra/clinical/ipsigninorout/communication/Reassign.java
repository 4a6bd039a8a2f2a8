/*
 * The Reassign command's request and reply types (ReassignService names the command): hands
 * patients a sign-in or sign-out left over to other providers.
 */
package com.brivitra.clinical.ipsigninorout.communication;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;
import java.util.ArrayList;

public final class Reassign {
    private Reassign() {
    }

    /** The patients (IDs) and, at the same index, the provider each goes to; the type is why (ReassignType). */
    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.Reassign.Request")
    public static final class Request implements Serializable {
        private int _type;
        private ArrayList<String> _patientIDs;
        private ArrayList<String> _providerIDs;

        public Request(int type, ArrayList<String> patientIDs, ArrayList<String> providerIDs) {
            this._type = type;
            this._patientIDs = patientIDs;
            this._providerIDs = providerIDs;
        }
    }

    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.Reassign.Response")
    public static final class Response implements Serializable {
    }
}
