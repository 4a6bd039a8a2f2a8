/*
 * Request payload for creating a conversation that starts with a media attachment. It carries the
 * raw bytes, the document description, ID, type and file extension, a chart-link flag, an optional
 * text message, participants, patient and priority. Unlike the other request classes here, it is
 * not final and gives the priority a default.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Request definition for command Epic.Mobile.SecureChat.CreateMediaChatConversation
 */
@TransportType(name = "Epic.Mobile.SecureChat.CreateMediaChatConversation.Request")
public class CreateMediaChatConversation$Request implements Serializable
{
    private String _documentDescription;
    private String _documentID;
    private String _documentType;
    private String _fileExtension;
    /**
     * Primitive, so it reads false until set.
     */
    private boolean _linkToChart;
    /**
     * Held by reference: setMediaData and getMediaData neither copy nor check the array. Changes
     * the caller makes to the array after setting it show up in the request.
     */
    private byte[] _mediaData;
    /**
     * Starts as Unspecified rather than null, so a request built without setMessagePriority still
     * carries a priority.
     */
    private MessagePriority _messagePriority = MessagePriority.Unspecified;
    private String _message;
    private ArrayList<String> _participantKeys;
    private String _patientID;

    public String getDocumentDescription()
    {
        return _documentDescription;
    }

    public String getDocumentID()
    {
        return _documentID;
    }

    public String getDocumentType()
    {
        return _documentType;
    }

    public String getFileExtension()
    {
        return _fileExtension;
    }

    public boolean isLinkToChart()
    {
        return _linkToChart;
    }

    public byte[] getMediaData()
    {
        return _mediaData;
    }

    public String getMessage()
    {
        return _message;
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

    public void setDocumentDescription(String documentDescription)
    {
        _documentDescription = documentDescription;
    }

    public void setDocumentID(String documentID)
    {
        _documentID = documentID;
    }

    public void setDocumentType(String documentType)
    {
        _documentType = documentType;
    }

    public void setFileExtension(String fileExtension)
    {
        _fileExtension = fileExtension;
    }

    public void setLinkToChart(boolean linkToChart)
    {
        _linkToChart = linkToChart;
    }

    public void setMediaData(byte[] bytes)
    {
        _mediaData = bytes;
    }

    public void setMessage(String message)
    {
        _message = message;
    }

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
