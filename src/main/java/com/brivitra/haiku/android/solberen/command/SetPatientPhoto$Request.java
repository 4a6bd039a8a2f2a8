/*
 * Packs a patient identifier and raw photo bytes into a set-photo request, read by the messaging
 * layer as eptID and photodata.
 */
package com.brivitra.haiku.android.solberen.command;

import app.messages.MessageField;
import app.messages.MessageType;

import java.io.Serializable;

@MessageType
public class SetPatientPhoto$Request implements Serializable {

    private String _eptID;
    private byte[] _photoData;

    @MessageField(transportName = "eptID")
    public String getEptID() { return _eptID; }

    @MessageField(transportName = "photodata")
    public byte[] getPhotoData() {return _photoData; }

    private SetPatientPhoto$Request() { }

    public SetPatientPhoto$Request(String eptID, byte[] photoData) {
        _eptID = eptID;
        // Keeps the caller's array, not a copy, so later writes to it show through getPhotoData.
        _photoData = photoData;
    }
}
