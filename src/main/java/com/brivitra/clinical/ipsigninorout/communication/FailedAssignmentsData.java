/*
 * The patients a sign-in could not assign to the user (another provider holds them); the reassign
 * screen is opened with it.
 */
package com.brivitra.clinical.ipsigninorout.communication;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;
import java.util.ArrayList;

@RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.FailedAssignmentsData")
public final class FailedAssignmentsData implements Serializable {
    private ArrayList<Patient> _patients;

    public ArrayList<Patient> getPatients() {
        return _patients;
    }
}
