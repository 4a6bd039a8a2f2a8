/*
 * The Load command: the departments or teams (groupers) the user can sign in to, each with its
 * patients, and how the screen offers them (teams or departments, departments only, with
 * patients). A request naming grouper IDs loads just those groupers.
 */
package com.brivitra.clinical.ipsigninorout.communication;

import com.brivitra.communication.serialization.RemoteType;
import com.brivitra.core.GenericCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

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
        // The shift the sign-in sets (or the user's current one): its times, quick lengths in
        // minutes, the role, contact and service choices with the current ones, and whether this
        // is a sign-out or lists patients only.
        private boolean _isSignOut;
        private boolean _isPatientOnlyView;
        private Date _shiftStartInstant;
        private Date _shiftEndInstant;
        private ArrayList<Integer> _shiftLengths;
        private ArrayList<GenericCategory> _roles;
        private GenericCategory _role;
        private ArrayList<GenericCategory> _contactTypes;
        private GenericCategory _contactType;
        private boolean _isContactRequired;
        private String _contactNumber;
        private String _contactInfo;
        private ArrayList<GenericCategory> _services;
        private GenericCategory _service;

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

        public boolean isSignOut() {
            return _isSignOut;
        }

        public boolean isPatientOnlyView() {
            return _isPatientOnlyView;
        }

        public Date getShiftStartInstant() {
            return _shiftStartInstant;
        }

        public Date getShiftEndInstant() {
            return _shiftEndInstant;
        }

        public ArrayList<Integer> getShiftLengths() {
            return _shiftLengths != null ? _shiftLengths : new ArrayList<Integer>();
        }

        public ArrayList<GenericCategory> getRoles() {
            return _roles != null ? _roles : new ArrayList<GenericCategory>();
        }

        public GenericCategory getRole() {
            return _role;
        }

        public ArrayList<GenericCategory> getContactTypes() {
            return _contactTypes != null ? _contactTypes : new ArrayList<GenericCategory>();
        }

        public GenericCategory getContactType() {
            return _contactType;
        }

        public boolean isContactRequired() {
            return _isContactRequired;
        }

        public String getContactNumber() {
            return _contactNumber;
        }

        public String getContactInfo() {
            return _contactInfo;
        }

        public ArrayList<GenericCategory> getServices() {
            return _services != null ? _services : new ArrayList<GenericCategory>();
        }

        public GenericCategory getService() {
            return _service;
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
