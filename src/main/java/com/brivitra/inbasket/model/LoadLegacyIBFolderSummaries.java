/*
 * The legacy in-basket folder counts' messages (Response, Count), one class holding them: one count
 * record a folder, and the in-basket's metadata.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;
import java.util.List;

public final class LoadLegacyIBFolderSummaries {

public static class Response implements Serializable {
    private List<Count> _counts;
    private IBSummaryMetaData _metaData;

    public List<Count> getCounts() {
        return _counts;
    }

    public IBSummaryMetaData getMetaData() {
        return _metaData;
    }
}

/*
 * One folder's counts: its name (MsgType), type id, unread and total counts, high-priority unread
 * and total counts, and whether messages can be sent and overdue shown in it.
 */
public static class Count implements Serializable {
    private String _msgType;
    private String _messageType;
    private int _msgCount;
    private int _msgTotal;
    private int _highPrtyUnread;
    private int _highPrtyTotal;
    private boolean _canSendMsg;
    private boolean _displayOverdue;

    public String getMsgType() {
        return _msgType;
    }

    public String getMessageType() {
        return _messageType;
    }

    public int getMsgCount() {
        return _msgCount;
    }

    public int getMsgTotal() {
        return _msgTotal;
    }

    public int getHighPrtyUnread() {
        return _highPrtyUnread;
    }

    public int getHighPrtyTotal() {
        return _highPrtyTotal;
    }

    public boolean canSendMsg() {
        return _canSendMsg;
    }

    public boolean isDisplayOverdue() {
        return _displayOverdue;
    }
}
}
