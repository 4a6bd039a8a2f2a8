/*
 * Request payload for the CreateConversation command: participant keys, an optional patient ID,
 * the first message text and its priority. Fields are stored as given, with no checks.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Request definition for command Epic.Mobile.SecureChat.CreateConversation
 */
@TransportType(name = "Epic.Mobile.SecureChat.CreateConversation.Request")
public final class CreateConversation$Request implements Serializable
{
    private String _firstMessage;
    private ArrayList<String> _participantKeys;
    private String _patientID;

    /**
     * Priority of the chat message.
     */
    private MessagePriority _messagePriority;

    public String getFirstMessage()
    {
        return _firstMessage;
    }

    public MessagePriority getMessagePriority()
    {
        return _messagePriority;
    }

    public ArrayList<String> getParticipantKeys()
    {
        return _participantKeys;
    }

    public String getPatientID()
    {
        return _patientID;
    }

    public void setFirstMessage(String firstMessage)
    {
        _firstMessage = firstMessage;
    }

    /**
     * There is no default here, unlike the media request, which starts at
     * MessagePriority.Unspecified. The priority therefore stays null until this setter is called.
     */
    public void setMessagePriority(MessagePriority messagePriority)
    {
        _messagePriority = messagePriority;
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
