/*
 * The LoadLegacyIBMessageList service's messages (Response), one class holding them.
 */
package com.brivitra.inbasket.model;

import com.brivitra.communication.transport.TransportClass;
import app.messages.transport.annotation.TransportMember;
import com.brivitra.inbasket.MessageSummary;
import java.io.Serializable;
import java.util.ArrayList;

public final class LoadLegacyIBMessageList {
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
