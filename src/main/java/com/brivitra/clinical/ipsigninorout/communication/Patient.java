/*
 * A patient of a department or team as the sign-in commands send it: identity, demographics,
 * location, status and the provider now assigned.
 */
package com.brivitra.clinical.ipsigninorout.communication;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;

/**
 * Nothing in this class sets its fields, since there are no setters and no constructor. Every
 * value comes from the object built for this remote type name, and any field that is never filled
 * stays at Java's default of null.
 */
@RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.Patient")
public final class Patient implements Serializable {
    private String _id;
    private String _name;
    /**
     * Age, date of birth and the status icon are kept as strings exactly as received, and nothing
     * here parses or formats them.
     */
    private String _age;
    private String _gender;
    private String _mrn;
    private String _dob;
    private String _statusIcon;
    private String _statusText;
    private String _roomBed;
    private String _assignedProvider;

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getAge() {
        return _age;
    }

    public String getGender() {
        return _gender;
    }

    public String getMrn() {
        return _mrn;
    }

    public String getDob() {
        return _dob;
    }

    public String getStatusIcon() {
        return _statusIcon;
    }

    public String getStatusText() {
        return _statusText;
    }

    public String getRoomBed() {
        return _roomBed;
    }

    public String getAssignedProvider() {
        return _assignedProvider;
    }
}
