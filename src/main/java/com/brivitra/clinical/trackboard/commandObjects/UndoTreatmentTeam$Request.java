/*
 * Request of the UndoTreatmentTeam command: take back the last assign or unassign of the given
 * patients (ID, DAT and the message the save gave for each).
 */
package com.brivitra.clinical.trackboard.commandObjects;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

@RemoteType(name = "Epic.Mobile.Trackboard.UndoTreatmentTeam.Request")
public final class UndoTreatmentTeam$Request implements Serializable {
    public static final String COMMAND_NAME = "Epic.Mobile.Trackboard.UndoTreatmentTeam";

    private String _departmentID;
    private String _action;
    private ArrayList<Map<String, String>> _patients;

    public UndoTreatmentTeam$Request(String departmentID, String action, ArrayList<Map<String, String>> patients) {
        this._departmentID = departmentID;
        this._action = action;
        this._patients = patients;
    }

    public String getAction() {
        return _action;
    }

    public ArrayList<Map<String, String>> getPatients() {
        return _patients;
    }
}
