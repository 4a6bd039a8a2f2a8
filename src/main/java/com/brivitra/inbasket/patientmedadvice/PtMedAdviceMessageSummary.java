/*
 * What the medical-advice row and tooltip need beyond MessageItem: sender name, baton holder,
 * responsible name, preview text and whether to show the attachment icon.
 */
package com.brivitra.inbasket.patientmedadvice;

import com.brivitra.inbasket.model.MessageItem;

public interface PtMedAdviceMessageSummary extends MessageItem
{
    String getBatonHolder();
    String getMessagePreview();
    String getResponsibleEntityName();
    String getSenderName();
    boolean shouldDisplayAttachmentIcon();
}
