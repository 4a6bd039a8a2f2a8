/*
 * A chat message whose send failed, kept so it can be shown and sent again: its text, when it
 * failed and the priority it was sent with.
 */
package com.brivitra.clinical.securechat.conversation;

import com.brivitra.clinical.securechat.services.MessagePriority;
import com.brivitra.clinical.securechat.services.MessageType2;

import java.io.Serializable;
import java.util.Date;

public class FailedMessage implements Serializable {
    private final String text;
    private final Date timestamp;
    private MessagePriority priority;

    public FailedMessage(String text, Date timestamp) {
        this.text = text;
        this.timestamp = timestamp;
    }

    /** A failed send without text was an image message. */
    public MessageType2 getMessageType() {
        return text == null ? MessageType2.ImageMessage : MessageType2.NormalMessage;
    }

    public String getText() {
        return text;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public MessagePriority getPriority() {
        return priority;
    }

    public void setPriority(MessagePriority priority) {
        this.priority = priority;
    }
}
