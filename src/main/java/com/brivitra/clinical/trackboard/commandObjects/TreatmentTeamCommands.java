/*
 * The treatment team commands of the my-and-unassigned track board: assign or unassign the
 * patients of a swiped row (MyAndUnassignedSaveTreatmentTeam), undo that change
 * (UndoTreatmentTeam), and hand each finished command's result to the list's state.
 */
package com.brivitra.clinical.trackboard.commandObjects;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.common.BaseTrackboardFragment;
import com.brivitra.clinical.trackboard.common.TeamActionType;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.TreatmentEditType;
import com.brivitra.clinical.trackboard.myandunassigned.MyAndUnassignedState;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stateless singleton: every method works only on the owner, command and state it is given.
 */
public final class TreatmentTeamCommands {
    public static final TreatmentTeamCommands INSTANCE = new TreatmentTeamCommands();

    private TreatmentTeamCommands() {
    }

    public <T extends BaseTrackboardFragment> void assignPatients(T owner, Integer selectedPosition, TreatmentEditType type,
            List<EDTrackboardPatient> patients, ServiceCallback<MyAndUnassignedSaveTreatmentTeam$Request, Object, ? super T> callback) {
        // Each patient becomes a map from patientInfo with no message, so only PatientID and
        // PatientDAT are sent.
        ArrayList<Map<String, String>> ids = new ArrayList<>();
        for (EDTrackboardPatient patient : patients) {
            ids.add(patientInfo(patient, null));
        }
        // The call is declared with an Object response, but the reply is read as
        // UndoTreatmentTeam$Response, and saveTeam casts it to that type. beginExecute runs the
        // call in the background and hands the finished command to the callback.
        new Command<MyAndUnassignedSaveTreatmentTeam$Request, Object>(owner.getHaikuApplication().getEpicConnection(),
                MyAndUnassignedSaveTreatmentTeam$Request.COMMAND_NAME,
                new MyAndUnassignedSaveTreatmentTeam$Request(owner.getDepartmentID(), TeamActionType.of(type).name(), ids),
                UndoTreatmentTeam$Response.class).beginExecute(owner, callback);
    }

    public <T extends BaseTrackboardFragment> void undoAssignment(T owner, TreatmentEditType type,
            Map<EDTrackboardPatient, ? extends Map<String, String>> undoPatientInfo,
            ServiceCallback<UndoTreatmentTeam$Request, UndoTreatmentTeam$Response, ? super T> callback) {
        // Only the values of undoPatientInfo are sent, meaning each patient's ID, DAT and save
        // message. The patient keys stay on the client. The action name is built from type the
        // same way assignPatients builds it.
        new Command<UndoTreatmentTeam$Request, UndoTreatmentTeam$Response>(owner.getHaikuApplication().getEpicConnection(),
                UndoTreatmentTeam$Request.COMMAND_NAME,
                new UndoTreatmentTeam$Request(owner.getDepartmentID(), TeamActionType.of(type).name(), new ArrayList<Map<String, String>>(undoPatientInfo.values())),
                UndoTreatmentTeam$Response.class).beginExecute(owner, callback);
    }

    public void saveTeam(BaseTrackboardFragment owner, Command<MyAndUnassignedSaveTreatmentTeam$Request, Object> command, MyAndUnassignedState state) {
        // The message is worked out like this: a command error gives that error's message;
        // otherwise the response's error message if it has one; otherwise the
        // treatment_team_failed string. So message is never null here, and a reply with no error
        // message still passes the fallback string.
        UndoTreatmentTeam$Response response = command.hasError() ? null : (UndoTreatmentTeam$Response) command.getResponse();
        String message = command.hasError() ? command.getError().getMessage()
                : response != null && response.getErrorMessage() != null ? response.getErrorMessage() : owner.getString(R.string.treatment_team_failed);
        // The action string is the name() that was set when the request was built, so valueOf gets
        // back the same TeamActionType. state.find turns the sent ID maps back into patients, and
        // on an error an empty success list is passed.
        state.onSaved(TeamActionType.valueOf(command.getRequest().getAction()), state.find(command.getRequest().getPatients()),
                response != null ? response.getSuccessfulPatients() : new ArrayList<UndoTreatmentTeam$SuccessfulPatient>(), message);
    }

    public void undoTeam(Command<UndoTreatmentTeam$Request, UndoTreatmentTeam$Response> command, MyAndUnassignedState state) {
        UndoTreatmentTeam$Response response = command.hasError() ? null : command.getResponse();
        // Unlike saveTeam, there is no fallback string here, so the message passed to onUndone is
        // null when the undo reply gives no error message.
        state.onUndone(TeamActionType.valueOf(command.getRequest().getAction()), state.find(command.getRequest().getPatients()),
                response != null ? response.getSuccessfulPatients() : new ArrayList<UndoTreatmentTeam$SuccessfulPatient>(),
                command.hasError() ? command.getError().getMessage() : response != null ? response.getErrorMessage() : null);
    }

    /** A patient as a treatment team request names it, with the message its save gave (for an undo). */
    public static Map<String, String> patientInfo(EDTrackboardPatient patient, String message) {
        // The keys are PatientID and PatientDAT, plus Message only when message is not null. For
        // example, patientInfo(p, null) gives a map with two entries.
        Map<String, String> info = new HashMap<>();
        info.put("PatientID", patient.getPatientID());
        info.put("PatientDAT", patient.getPatientDAT());
        if (message != null) {
            info.put("Message", message);
        }
        return info;
    }
}
