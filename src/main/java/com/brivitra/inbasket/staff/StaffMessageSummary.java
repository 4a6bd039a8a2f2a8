/*
 * Read-only message fields used by staff message lists and tooltips.
 */
package com.brivitra.inbasket.staff;

import com.brivitra.inbasket.model.MessageItem;

public interface StaffMessageSummary extends MessageItem
{
    @Deprecated
    String getActionFlags();

    String getMessagePreview();

    String getSenderName();
}
