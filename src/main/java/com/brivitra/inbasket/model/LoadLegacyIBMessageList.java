/*
 * The LoadLegacyIBMessageList service's messages (Request, Response), one class holding them.
 */
package com.brivitra.inbasket.model;

import com.brivitra.communication.transport.TransportClass;
import app.messages.transport.annotation.TransportMember;
import com.brivitra.inbasket.MessageSummary;
import java.io.Serializable;
import java.util.ArrayList;

public final class LoadLegacyIBMessageList {
/*
 * Asks the legacy GetStaffMessages service for a folder's messages: the folder's type id, the
 * load flag (or message state) and the message to continue after (or the one message to load).
 */
public static class Request implements Serializable {
    private String _messageType;
    private int _flag;
    private String _lastMessageIdentifier;

    public Request(String messageType, int flag, String lastMessageIdentifier) {
        _messageType = messageType;
        _flag = flag;
        _lastMessageIdentifier = lastMessageIdentifier;
    }

    /** A list's first batch continues after no message. */
    public boolean isFirstLoad() {
        return _lastMessageIdentifier == null || _lastMessageIdentifier.isEmpty();
    }
}

/*
 * Abstract base for a response that gathers a list of message summaries of a generic subtype. Each
 * subclass defines setIBMessage, which is mapped to the transport name "Message"; how it adds to
 * the list is left to the subclass. The list exists from construction onward and is never null.
 */
//Contains the result from loading a list of messages
@TransportClass(name = "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.GetStaffMessages.Response")
public static abstract class Response<MessageType extends MessageSummary> implements Serializable {
    /**
     * Created once in the constructor and final; getMessages returns this same live list, not a
     * copy.
     */
    protected final ArrayList<MessageType> _messages;

    protected Response() {
        _messages = new ArrayList<>();
    }

    @TransportMember(transportName="Message")
    public abstract void setIBMessage(MessageType message);

    public ArrayList<MessageType> getMessages() { return _messages; }
}
}
