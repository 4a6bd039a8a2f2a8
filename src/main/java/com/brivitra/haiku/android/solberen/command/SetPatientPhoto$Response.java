/*
 * Turns the integer SetPatientPhotoResult code from the server into a PatientPhotoResult.
 */
package com.brivitra.haiku.android.solberen.command;

import app.messages.MessageField;
import app.messages.MessageType;

import java.io.Serializable;

@MessageType
public class SetPatientPhoto$Response implements Serializable {
    private PatientPhotoResult _result;

    public PatientPhotoResult getResult() { return _result; }

    @MessageField(transportName = "SetPatientPhotoResult")
    public void setResult(int result) {
        // Only 0 means Success; any other code, such as 1 or -1, becomes Failure, and getResult
        // returns null before this runs.
        _result = result == 0 ? PatientPhotoResult.Success : PatientPhotoResult.Failure;
    }
}
