/*
 * The Epic.Mobile.InBasket.LoadMessageList service's messages (Request, Response), one class
 * holding them. A request asks for one batch of a folder's messages starting at an offset; the
 * response carries that batch, where the next batch starts and, on request, the folder's settings.
 */
package com.brivitra.inbasket.model;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

public final class LoadMessageList {

@TransportClass(name = "Epic.Mobile.InBasket.LoadMessageList.Request")
public static class Request implements Serializable {
    private int _messageType;
    private boolean _loadMessageTypeSettings;
    private int _incrementLoadCount;
    private int _messageOffset;

    public void setMessageType(int messageType) {
        _messageType = messageType;
    }

    public boolean getLoadMessageTypeSettings() {
        return _loadMessageTypeSettings;
    }

    public void setLoadMessageTypeSettings(boolean loadMessageTypeSettings) {
        _loadMessageTypeSettings = loadMessageTypeSettings;
    }

    public void setIncrementLoadCount(int incrementLoadCount) {
        _incrementLoadCount = incrementLoadCount;
    }

    public void setMessageOffset(int messageOffset) {
        _messageOffset = messageOffset;
    }

    /** The first batch of a list is the one starting at offset 0. */
    public boolean isFirstLoad() {
        return _messageOffset == 0;
    }
}

/*
 * One batch of message summaries of a folder's own summary type, named by each subclass.
 */
@TransportClass(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public static class Response<T extends MessageItem> implements Serializable {
    protected T[] _messageSummaries;
    private int _incrementLoadCount;
    private boolean _hasMoreMessages;
    private int _messageOffset;
    private int _deferredCount;
    private MessageTypeSettings _messageTypeSettings;
    private IBBanner _banner;

    public T[] getMessageSummaries() {
        return _messageSummaries;
    }

    public void setMessageSummaries(T[] messageSummaries) {
        _messageSummaries = messageSummaries;
    }

    public int getIncrementLoadCount() {
        return _incrementLoadCount;
    }

    public boolean hasMoreMessages() {
        return _hasMoreMessages;
    }

    /** Where the next batch starts. */
    public int getMessageOffset() {
        return _messageOffset;
    }

    public int getDeferredCount() {
        return _deferredCount;
    }

    public MessageTypeSettings getMessageTypeSettings() {
        return _messageTypeSettings;
    }

    public IBBanner getBanner() {
        return _banner;
    }
}
}
