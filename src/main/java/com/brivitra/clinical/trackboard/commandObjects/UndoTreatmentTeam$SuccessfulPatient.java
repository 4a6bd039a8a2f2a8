/*
 * A patient a treatment team change succeeded for: its ID, DAT and name, and the server's message.
 */
package com.brivitra.clinical.trackboard.commandObjects;

import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;

@RemoteType(name = "Epic.Mobile.Trackboard.UndoTreatmentTeam.SuccessfulPatient")
public final class UndoTreatmentTeam$SuccessfulPatient implements Serializable {
    private String _patientID;
    private String _patientDAT;
    private String _patientName;
    private String _message;

    public EDTrackboardPatient toPatient() {
        return new EDTrackboardPatient(_patientID, _patientDAT, _patientName);
    }

    public String getMessage() {
        return _message;
    }
}
