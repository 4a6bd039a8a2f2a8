/*
 * Adds a sender name to the common MessageItem data for offline documentation check messages.
 */
package com.brivitra.inbasket.offlinedocumentationchecks;

import com.brivitra.inbasket.model.MessageItem;

public interface OfflineDocCheckMessage extends MessageItem {
    public String getSenderName();
}
