/*
 * Request payload for the CanConversationRun transport command, naming the intended participants
 * by key and optionally a patient. The list is stored as passed, not copied, so later changes to
 * it by the caller show up in the request.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Request definition for command Epic.Mobile.SecureChat.CanConversationRun
 */
@TransportType(name = "Epic.Mobile.SecureChat.CanConversationRun.Request")
public final class CanConversationRun$Request implements Serializable
{
    private ArrayList<String> _participantKeys;
    private String _patientID;

    public ArrayList<String> getParticipantKeys()
    {
        return _participantKeys;
    }

    public String getPatientID()
    {
        return _patientID;
    }

    public void setParticipantKeys(ArrayList<String> participantKeys)
    {
        _participantKeys = participantKeys;
    }

    public void setPatientID(String patientID)
    {
        _patientID = patientID;
    }
}
