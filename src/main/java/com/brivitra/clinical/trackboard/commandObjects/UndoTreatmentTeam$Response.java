/*
 * Reply of UndoTreatmentTeam (and of MyAndUnassignedSaveTreatmentTeam): the patients the server
 * changed and the error message for those it did not.
 */
package com.brivitra.clinical.trackboard.commandObjects;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RemoteType(name = "Epic.Mobile.Trackboard.UndoTreatmentTeam.Response")
public final class UndoTreatmentTeam$Response implements Serializable {
    private ArrayList<UndoTreatmentTeam$SuccessfulPatient> _successfulPatients;
    private String _errorMessage;

    public List<UndoTreatmentTeam$SuccessfulPatient> getSuccessfulPatients() {
        return _successfulPatients != null ? _successfulPatients : new ArrayList<UndoTreatmentTeam$SuccessfulPatient>();
    }

    public String getErrorMessage() {
        return _errorMessage;
    }
}
