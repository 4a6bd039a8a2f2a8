/*
 * Reply payload for CreateMediaChatConversation, holding the created conversation, an error
 * message and an integer status. It has the same shape as the CreateConversation and
 * FindConversation replies.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;

/**
 * Response definition for command Epic.Mobile.SecureChat.CreateMediaChatConversation
 */
@TransportType(name = "Epic.Mobile.SecureChat.CreateMediaChatConversation.Response")
public class CreateMediaChatConversation$Response implements Serializable
{
    private Conversation _conversation;
    private String _errorMessage;
    /**
     * Primitive int, so it reads 0 until set; no named status values are defined here.
     */
    private int _status;

    public Conversation getConversation()
    {
        return _conversation;
    }

    public String getErrorMessage()
    {
        return _errorMessage;
    }

    public int getStatus()
    {
        return _status;
    }

    public void setConversation(Conversation conversation)
    {
        _conversation = conversation;
    }

    public void setErrorMessage(String errorMessage)
    {
        _errorMessage = errorMessage;
    }

    public void setStatus(int status)
    {
        _status = status;
    }
}
