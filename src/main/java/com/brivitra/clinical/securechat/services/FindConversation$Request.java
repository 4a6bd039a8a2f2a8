/*
 * Request payload for the FindConversation command, identifying a conversation by its participant
 * keys and an optional patient ID. It has the same fields as the CanConversationRun request, and
 * its list is stored as passed, not copied.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Request definition for command Epic.Mobile.SecureChat.FindConversation
 */
@TransportType(name = "Epic.Mobile.SecureChat.FindConversation.Request")
public final class FindConversation$Request implements Serializable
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
