/*
 * The Load command: the departments or teams (groupers) the user can sign in to, each with its
 * patients, and how the screen offers them (teams or departments, departments only, with
 * patients). A request naming grouper IDs loads just those groupers.
 */
package com.brivitra.clinical.ipsigninorout.communication;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;
import java.util.ArrayList;

public final class Load {
    public static final String COMMAND_NAME = "Epic.Mobile.TreatmentTeam.SignIn.Load";

    private Load() {
    }

    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.Load.Request")
    public static final class Request implements Serializable {
        private ArrayList<String> _grouperIDs;

        public Request(ArrayList<String> grouperIDs) {
            this._grouperIDs = grouperIDs;
        }
    }

    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.Load.Response")
    public static final class Response implements Serializable {
        private boolean _isTeamMode;
        private boolean _isDeptOnlyView;
        private boolean _isSignInWithPatients;
        private ArrayList<Grouper> _groupers;

        public boolean isTeamMode() {
            return _isTeamMode;
        }

        public boolean isDeptOnlyView() {
            return _isDeptOnlyView;
        }

        public boolean isSignInWithPatients() {
            return _isSignInWithPatients;
        }

        public ArrayList<Grouper> getGroupers() {
            return _groupers != null ? _groupers : new ArrayList<Grouper>();
        }
    }

    /** A department or team with its patients; selected when the user is signed in to it. */
    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.Grouper")
    public static final class Grouper implements Serializable {
        private String _id;
        private String _name;
        private boolean _isSelected;
        private ArrayList<Patient> _patients;

        public String getId() {
            return _id;
        }

        public String getName() {
            return _name;
        }

        public boolean isSelected() {
            return _isSelected;
        }

        public ArrayList<Patient> getPatients() {
            return _patients != null ? _patients : new ArrayList<Patient>();
        }
    }
}
