/*
 * Request of the MyAndUnassignedSaveTreatmentTeam command: assign the given patients (ID and DAT
 * each) to the user's treatment team in the department, or unassign them. The reply has the shape
 * of UndoTreatmentTeam's: the patients it changed, each with the message an undo hands back, and an
 * error message for the others.
 */
package com.brivitra.clinical.trackboard.commandObjects;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

@RemoteType(name = "Epic.Mobile.Trackboard.MyAndUnassignedSaveTreatmentTeam.Request")
public final class MyAndUnassignedSaveTreatmentTeam$Request implements Serializable {
    public static final String COMMAND_NAME = "Epic.Mobile.Trackboard.MyAndUnassignedSaveTreatmentTeam";

    private String _departmentID;
    private String _action;
    private ArrayList<Map<String, String>> _patients;

    public MyAndUnassignedSaveTreatmentTeam$Request(String departmentID, String action, ArrayList<Map<String, String>> patients) {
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
