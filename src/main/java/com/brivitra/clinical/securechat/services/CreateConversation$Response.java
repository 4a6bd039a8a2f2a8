/*
 * Reply payload for CreateConversation: the created conversation, an error message and an integer
 * status, each only stored and returned.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;

/**
 * Response definition for command Epic.Mobile.SecureChat.CreateConversation
 */
@TransportType(name = "Epic.Mobile.SecureChat.CreateConversation.Response")
public final class CreateConversation$Response implements Serializable
{
    private Conversation _conversation;
    private String _errorMessage;
    /**
     * A raw int with no named values in this class; it reads 0 until set.
     */
    private int _status;

    public Conversation getConversation() {
        return _conversation;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public int getStatus() {
        return _status;
    }

    public void setConversation(Conversation conversation) {
        _conversation = conversation;
    }

    public void setErrorMessage(String errorMessage) {
        _errorMessage = errorMessage;
    }

    public void setStatus(int status) {
        _status = status;
    }
}
