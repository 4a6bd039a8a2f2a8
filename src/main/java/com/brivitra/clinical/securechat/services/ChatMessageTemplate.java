/*
 * Transport object for a chat message template: caption, default priority, preview text and
 * numeric ID. The preview passes through EvaluateMessageTemplate.maskTemplateTokens when it is
 * set, so a stored preview never holds unmasked tokens.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;

@TransportType(name = "Epic.Clinical.UnifiedCommunications.SecureChat.ChatMessageTemplate")
public final class ChatMessageTemplate implements Serializable
{
    private String _caption;
    private MessagePriority _defaultPriority;
    private String _preview;
    private Integer _templateID;

    public String getCaption()
    {
        return _caption;
    }

    public MessagePriority getDefaultPriority()
    {
        return _defaultPriority;
    }

    public String getPreview()
    {
        return _preview;
    }

    public Integer getTemplateID()
    {
        return _templateID;
    }


    public void setCaption(String caption)
    {
        _caption = caption;
    }

    public void setDefaultPriority(MessagePriority defaultPriority)
    {
        _defaultPriority = defaultPriority;
    }

    public void setPreview(String preview)
    {
        // Null or blank input is stored as "", so after this setter runs getPreview returns an
        // empty string rather than null.
        _preview = EvaluateMessageTemplate.maskTemplateTokens(preview);
    }

    public void setTemplateID(Integer templateID)
    {
        _templateID = templateID;
    }
}
